// Stand-in for ACF's @HelpCommand: the method run for no, "help" or an unknown subcommand.
package co.aikar.commands.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface HelpCommand {
}
