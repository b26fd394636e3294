// Stand-in for the Bukkit API: a command.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    /** The registered name, also when the command is run under an alias. */
    public String getLabel() { return name; }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
