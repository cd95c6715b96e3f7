// Stand-in for ACF's @CommandAlias: the name a command is registered under.
package co.aikar.commands.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandAlias {
    String value();
}
