// Stand-in for Minecraft 1.21.1 (see README): a scoreboard team and when its members' name tags show.
package net.minecraft.world.scores;

public class Team {
    private final Visibility nameTagVisibility;

    public Team(Visibility nameTagVisibility) {
        this.nameTagVisibility = nameTagVisibility;
    }

    public Visibility getNameTagVisibility() {
        return nameTagVisibility;
    }

    public enum Visibility {
        ALWAYS,
        NEVER,
        HIDE_FOR_OTHER_TEAMS,
        HIDE_FOR_OWN_TEAM
    }
}
