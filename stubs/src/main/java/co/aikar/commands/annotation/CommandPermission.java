// Stand-in for ACF's @CommandPermission: the permission a sender needs for a command or subcommand.
package co.aikar.commands.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandPermission {
    String value();
}
