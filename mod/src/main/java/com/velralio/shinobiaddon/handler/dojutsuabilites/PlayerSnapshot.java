package com.velralio.shinobiaddon.handler.dojutsuabilites;

import net.minecraft.entity.player.EntityPlayer;
import net.narutomod.Chakra;

/**
 * Snapshot of a player's state at a specific point in time.
 * Used for restoring the player's state later.
 */
public class PlayerSnapshot {
    // Position
    public final double posX;
    public final double posY;
    public final double posZ;

    // Rotation
    public final float yaw;
    public final float pitch;

    // Motion (velocity)
    public final double motionX;
    public final double motionY;
    public final double motionZ;

    // Stats
    public final float health;
    /**
     * chakra holds the absolute amount at snapshot time; restoreToPlayer turns it back into a
     * relative change.
     */
    public final double chakra;

    // Metadata
    public final long timestamp; // When snapshot was taken

    /**
     * Create a snapshot of the player's current state.
     * @param player The player to snapshot
     */
    public PlayerSnapshot(EntityPlayer player) {
        // Record position
        this.posX = player.field_70165_t;
        this.posY = player.field_70163_u;
        this.posZ = player.field_70161_v;

        // Record rotation
        this.yaw = player.field_70177_z;
        this.pitch = player.field_70125_A;

        // Record motion
        this.motionX = player.field_70159_w;
        this.motionY = player.field_70181_x;
        this.motionZ = player.field_70179_y;

        // Record stats
        this.health = player.func_110143_aJ();
        this.chakra = Chakra.pathway(player).getAmount();

        // Record time
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Restore this snapshot to the player.
     * Instantly teleports and sets all recorded values.
     * @param player The player to restore to
     */
    public void restoreToPlayer(EntityPlayer player) {
        // Restore position instantly
        player.func_70634_a(posX, posY, posZ);

        // Restore rotation
        player.field_70177_z = yaw;
        player.field_70125_A = pitch;
        player.func_70034_d(yaw);

        // Restore motion
        player.field_70159_w = motionX;
        player.field_70181_x = motionY;
        player.field_70179_y = motionZ;

        // Mark motion as changed so it gets synced
        player.field_70133_I = true;

        // Restore health
        player.func_70606_j(health);

        // Restore chakra by applying the difference to the current amount
        double currentChakra = Chakra.pathway(player).getAmount();
        // Chakra is changed only through consume, so the gap is passed negated. Example: recorded
        // 100 and current 60 give difference 40 and consume(-40); current 130 gives consume(30).
        // Equal amounts skip the call.
        double difference = chakra - currentChakra;
        if (difference != 0) {
            Chakra.pathway(player).consume(-difference);
        }
    }

    /**
     * Get the age of this snapshot in milliseconds.
     * @return milliseconds since snapshot was taken
     */
    public long getAge() {
        // The age is based on the wall clock, so a system clock change during the snapshot's life
        // shifts it and can even make it negative.
        return System.currentTimeMillis() - timestamp;
    }

    @Override
    public String toString() {
        return String.format("Snapshot[pos=(%.1f, %.1f, %.1f), health=%.1f, chakra=%.0f, age=%dms]",
            posX, posY, posZ, health, chakra, getAge());
    }
}
