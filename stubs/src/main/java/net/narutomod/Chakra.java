// Stand-in for NarutoMod's Chakra, written from this project's calls: a chakra pathway per living entity
// (amount, maximum, consume), kept per entity and regained over ticks; a player's maximum follows the ninja level.
package net.narutomod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.common.collect.MapMaker;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.text.TextComponentString;

public class Chakra {

    // Per entity object (weak, by identity); players by UUID, so the client's player reads the server's chakra.
    private static final Map<EntityLivingBase, Pathway<?>> PATHWAYS = new MapMaker().weakKeys().makeMap();
    private static final Map<UUID, PathwayPlayer> PLAYER_PATHWAYS = new HashMap<>();

    public static PathwayPlayer pathway(EntityPlayer player) {
        PathwayPlayer p = PLAYER_PATHWAYS.get(player.func_110124_au());
        if (p == null) {
            p = new PathwayPlayer(player);
            PLAYER_PATHWAYS.put(player.func_110124_au(), p);
        } else if (!player.field_70170_p.field_72995_K) {
            p.user = player;
        }
        return p;
    }

    public static Pathway<? extends EntityLivingBase> pathway(EntityLivingBase entity) {
        if (entity instanceof EntityPlayer) {
            return pathway((EntityPlayer) entity);
        }
        Pathway<?> p = PATHWAYS.get(entity);
        return p != null ? p : new Pathway<>(entity);
    }

    public static double getLevel(EntityLivingBase entity) {
        return pathway(entity).getMax() / 100.0;
    }

    public static class Pathway<T extends EntityLivingBase> {
        protected T user;
        private double amount;
        private double max;

        protected Pathway(T entityIn) {
            this.user = entityIn;
            this.max = 100.0;
            this.amount = this.max;
            if (!(entityIn instanceof EntityPlayer)) {
                PATHWAYS.put(entityIn, this);
            }
        }

        public double getAmount() {
            return this.amount;
        }

        public void set(double amountIn) {
            this.amount = amountIn;
        }

        public double getMax() {
            return this.max;
        }

        public Pathway<T> setMax(double d) {
            this.max = d;
            return this;
        }

        public boolean consume(double amountIn) {
            return this.consume(amountIn, false);
        }

        // ignoreMax: a gain may go above the maximum (a negative amount adds chakra); a cost is taken from any amount.
        public boolean consume(double amountIn, boolean ignoreMax) {
            double current = this.getAmount();
            if (amountIn > 0.0 && current < amountIn) {
                return false;
            }
            double next = current - amountIn;
            if (!ignoreMax && amountIn < 0.0 && next > this.getMax()) {
                next = Math.max(current, this.getMax());
            }
            this.set(next);
            return true;
        }

        public void warningDisplay() {
            if (this.user instanceof EntityPlayer && !this.user.field_70170_p.field_72995_K) {
                ((EntityPlayer) this.user).func_146105_b(new TextComponentString("Not enough chakra"), true);
            }
        }

        // Regain a little chakra each tick up to the maximum.
        protected void onUpdate() {
            double current = this.getAmount();
            double max = this.getMax();
            if (current < max) {
                this.set(Math.min(max, current + max * 0.002));
            }
        }
    }

    public static class PathwayPlayer extends Pathway<EntityPlayer> {
        protected PathwayPlayer(EntityPlayer player) {
            super(player);
            this.setMax(100.0 + PlayerTracker.getNinjaLevel(player) * 20.0);
            this.set(this.getMax());
        }

        // host: called every player tick on the server by NarutomodMod.
        public void tick() {
            this.followNinjaLevel();
            this.onUpdate();
        }

        // The maximum follows the player's ninja level (also when PlayerTracker adds battle xp).
        void followNinjaLevel() {
            double max = 100.0 + PlayerTracker.getNinjaLevel(this.user) * 20.0;
            if (max != this.getMax()) {
                this.setMax(max);
            }
        }
    }
}
