/*
 * Gathers a player's name, health fields, battle XP, a compound of persisted data and five
 * NinjaStatTracker XP values into one message, and opens a GuiNinjaInfoCard from it on the client.
 * The constructor runs wherever the target player object lives. When that object is an
 * EntityPlayerMP, it also writes one boolean per listed advancement into the compound, because
 * advancement state is read on the server. toBytes and fromBytes must keep the same field order,
 * since the buffer carries no field tags. Handler queues the GUI work on the client thread and
 * builds the card either from the local player or from the packet values.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.gui.GuiNinjaInfoCard;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.narutomod.PlayerTracker;
import net.narutomod.procedure.ProcedureUtils;

public class PacketSendPlayerData implements IMessage {
    private String playerName;
    private float health;
    private float maxHealth;
    private double ninjaXp;
    private NBTTagCompound kgFlags; // persisted data plus "adv:" advancement flags
    private double taijutsuXp;
    private double kenjutsuXp;
    private double speedXp;
    private double strengthXp;
    private double genjutsuXp;

    /**
     * The network layer creates instances through this constructor and then fills them with
     * fromBytes; until then every field is null or zero.
     */
    public PacketSendPlayerData() {}

    public PacketSendPlayerData(EntityPlayer target) {
        this.playerName = target.func_70005_c_();
        this.health = target.func_110143_aJ();
        this.maxHealth = target.func_110138_aP();
        // ninjaXp comes from PlayerTracker.getBattleXp, not from NinjaStatTracker like the five
        // school XP values below.
        this.ninjaXp = PlayerTracker.getBattleXp(target);
        // Copy of the persisted data so the advancement flags don't touch the original
        this.kgFlags = ShinobiPersistedData.get(target).func_74737_b();
        this.taijutsuXp = NinjaStatTracker.getTaijutsuXp(target);
        this.kenjutsuXp = NinjaStatTracker.getKenjutsuXp(target);
        this.speedXp = NinjaStatTracker.getSpeedXp(target);
        this.strengthXp = NinjaStatTracker.getStrengthXp(target);
        this.genjutsuXp = NinjaStatTracker.getGenjutsuXp(target);

        // Advancements are only readable server-side, so bake them into the payload
        if (target instanceof EntityPlayerMP) {
            // Only EntityPlayerMP targets reach these calls; for any other player object the
            // compound carries just the persisted data, with no "adv:" keys.
            EntityPlayerMP mp = (EntityPlayerMP) target;
            // Each call adds one boolean key to the copied compound, using the id exactly as
            // written, from either the narutomod or the dynamicdojutsu namespace.
            bakeAdvancement(mp, "narutomod:achievementmedicalgenin");
            bakeAdvancement(mp, "narutomod:sharinganopened");
            bakeAdvancement(mp, "narutomod:mangekyosharinganopened");
            bakeAdvancement(mp, "narutomod:eternalmangekyoachieved");
            bakeAdvancement(mp, "narutomod:rinneganawakened");
            bakeAdvancement(mp, "narutomod:rinnesharinganactivated");
            bakeAdvancement(mp, "narutomod:byakuganopened");
            bakeAdvancement(mp, "narutomod:tenseigan_achieved");
            bakeAdvancement(mp, "narutomod:tensei_byakugan_activated");
            
            bakeAdvancement(mp, "narutomod:hyoton_acquired");
            bakeAdvancement(mp, "narutomod:yooton_acquired");
            bakeAdvancement(mp, "narutomod:ranton_acquired");
            bakeAdvancement(mp, "narutomod:bakuton_acquired");
            bakeAdvancement(mp, "narutomod:futton_acquired");
            bakeAdvancement(mp, "narutomod:shakuton_acquired");
            bakeAdvancement(mp, "narutomod:mokuton_acquired");
            bakeAdvancement(mp, "narutomod:shikotsumyaku_acquired");
            bakeAdvancement(mp, "narutomod:jiton_acquired");
            bakeAdvancement(mp, "narutomod:kekkei_tota_awakened");
            
            bakeAdvancement(mp, "narutomod:openedgates");
            bakeAdvancement(mp, "dynamicdojutsu:blaze_release_acquired");
            bakeAdvancement(mp, "dynamicdojutsu:dark_release_acquired");
            bakeAdvancement(mp, "dynamicdojutsu:steel_release_acquired");
            bakeAdvancement(mp, "dynamicdojutsu:swift_release_acquired");
            bakeAdvancement(mp, "dynamicdojutsu:typhoon_release_acquired");
            bakeAdvancement(mp, "dynamicdojutsu:black_lightning_release_acquired");
            bakeAdvancement(mp, "dynamicdojutsu:sevenheavens_acquired");
        }
    }

    /**
     * Stores the result of ProcedureUtils.advancementAchieved under "adv:" plus the full id, so
     * "narutomod:openedgates" becomes the key "adv:narutomod:openedgates". It writes into kgFlags,
     * so it must run after the constructor has assigned the copy; otherwise the call would throw a
     * NullPointerException.
     */
    private void bakeAdvancement(EntityPlayerMP player, String id) {
        kgFlags.func_74757_a("adv:" + id, ProcedureUtils.advancementAchieved(player, id));
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Reads in exactly the order toBytes writes: name, two floats, one double, the tag, then
        // five doubles. Changing one side without the other shifts every later value.
        this.playerName = ByteBufUtils.readUTF8String(buf);
        this.health = buf.readFloat();
        this.maxHealth = buf.readFloat();
        this.ninjaXp = buf.readDouble();
        this.kgFlags = ByteBufUtils.readTag(buf);
        this.taijutsuXp = buf.readDouble();
        this.kenjutsuXp = buf.readDouble();
        this.speedXp = buf.readDouble();
        this.strengthXp = buf.readDouble();
        this.genjutsuXp = buf.readDouble();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, this.playerName);
        buf.writeFloat(this.health);
        buf.writeFloat(this.maxHealth);
        buf.writeDouble(this.ninjaXp);
        // The whole compound, with the persisted data and the baked flags together, travels as one
        // NBT tag between the XP values.
        ByteBufUtils.writeTag(buf, this.kgFlags);
        buf.writeDouble(this.taijutsuXp);
        buf.writeDouble(this.kenjutsuXp);
        buf.writeDouble(this.speedXp);
        buf.writeDouble(this.strengthXp);
        buf.writeDouble(this.genjutsuXp);
    }

    public static class Handler implements IMessageHandler<PacketSendPlayerData, IMessage> {
        @Override
        public IMessage onMessage(final PacketSendPlayerData message, MessageContext ctx) {
            // Open the GUI on the client main thread
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    Minecraft mc = Minecraft.func_71410_x();
                    GuiNinjaInfoCard gui;

                    // The name match is exact and case-sensitive. When it is the local player, the
                    // card reads the client's own player and, of the packet, only the advancement
                    // flags the server baked (the client's player has no advancements to bake).
                    if (mc.field_71439_g != null && mc.field_71439_g.func_70005_c_().equals(message.playerName)) {
                        // Local player info card
                        gui = new GuiNinjaInfoCard(mc.field_71439_g, mc.field_71439_g);
                        gui.advCache.func_179237_a(message.kgFlags);
                    } else {
                        // Remote player, built from the packet data
                        gui = new GuiNinjaInfoCard(message.playerName, message.health, message.maxHealth, message.ninjaXp, message.kgFlags, message.taijutsuXp, message.kenjutsuXp, message.speedXp, message.strengthXp, message.genjutsuXp);
                    }
                    // Both branches assign gui, so each received packet leads to exactly one card
                    // being passed to func_147108_a.
                    mc.func_147108_a(gui);
                }
            });

            // Returning null means no reply message is sent.
            return null;
        }
    }
}
