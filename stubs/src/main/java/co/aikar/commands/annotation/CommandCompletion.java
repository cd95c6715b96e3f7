// Stand-in for ACF's @CommandCompletion: the completion offered for each argument, by its registered name.
package co.aikar.commands.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandCompletion {
    String value();
}
