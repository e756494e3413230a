/*
 * Carries a snapshot of one player's stats from server to client and opens a GuiNinjaInfoCard with
 * it. The constructor reads name, health, max health, battle XP, four NinjaStatTracker XP values
 * and a compound taken from ShinobiPersistedData. On a server player it then adds advancement
 * flags to that compound. toBytes and fromBytes move these fields in one fixed order, and the
 * client handler chooses between live local data and the received snapshot.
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
    /**
     * Flag compound shown by the card: the keys taken from the player's persisted data plus the
     * "adv:"-prefixed booleans that bakeAdvancement adds.
     */
    private NBTTagCompound kgFlags;
    private double taijutsuXp;
    private double kenjutsuXp;
    private double speedXp;
    private double strengthXp;

    
    public PacketSendPlayerData() {}
    
    /**
     * Every value is read here at construction time, so the packet reflects the player at that
     * moment, not at the moment it is sent.
     */
    public PacketSendPlayerData(EntityPlayer player) {
        this.playerName = player.func_70005_c_();
        this.health = player.func_110143_aJ();
        this.maxHealth = player.func_110138_aP();
        this.ninjaXp = PlayerTracker.getBattleXp(player);
        this.kgFlags = ShinobiPersistedData.get(player).func_74737_b();
        this.taijutsuXp = NinjaStatTracker.getTaijutsuXp(player);
        this.kenjutsuXp  = NinjaStatTracker.getKenjutsuXp(player);
        this.speedXp     = NinjaStatTracker.getSpeedXp(player);
        this.strengthXp  = NinjaStatTracker.getStrengthXp(player);

        // Bake server-side advancement states into the flags so the client can read them
        if (player instanceof EntityPlayerMP) {
            // Only a server player gets advancement flags; any other EntityPlayer leaves kgFlags
            // with just the persisted keys, so the card finds no adv: entries.
            EntityPlayerMP mp = (EntityPlayerMP) player;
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
            bakeAdvancement(mp, "shinobiaddon:blaze_release_acquired");
            bakeAdvancement(mp, "shinobiaddon:dark_release_acquired");
            bakeAdvancement(mp, "shinobiaddon:steel_release_acquired");
            bakeAdvancement(mp, "shinobiaddon:swift_release_acquired");
            bakeAdvancement(mp, "shinobiaddon:typhoon_release_acquired");
            bakeAdvancement(mp, "shinobiaddon:black_lightning_release_acquired");
            bakeAdvancement(mp, "shinobiaddon:sevenheavens_acquired");
        }
    }

    private void bakeAdvancement(EntityPlayerMP player, String id) {
        // The key is the id with "adv:" in front, e.g. "narutomod:sharinganopened" becomes
        // "adv:narutomod:sharinganopened", holding what ProcedureUtils.advancementAchieved returns
        // for this player; kgFlags must already be set by the constructor.
        this.kgFlags.func_74757_a("adv:" + id, ProcedureUtils.advancementAchieved(player, id));
    }
    
    @Override
    public void fromBytes(ByteBuf buf) {
        // Must mirror toBytes exactly: string, two floats, a double, the tag, then four doubles. A
        // new field has to be added at the same position in both methods.
        this.playerName = ByteBufUtils.readUTF8String(buf);
        this.health = buf.readFloat();
        this.maxHealth = buf.readFloat();
        this.ninjaXp = buf.readDouble();
        this.kgFlags = ByteBufUtils.readTag(buf);
        this.taijutsuXp = buf.readDouble();
        this.kenjutsuXp = buf.readDouble();
        this.speedXp = buf.readDouble();
        this.strengthXp = buf.readDouble();
    }
    
    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, this.playerName);
        buf.writeFloat(this.health);
        buf.writeFloat(this.maxHealth);
        buf.writeDouble(this.ninjaXp);
        ByteBufUtils.writeTag(buf, this.kgFlags);
        buf.writeDouble(this.taijutsuXp);
        buf.writeDouble(this.kenjutsuXp);
        buf.writeDouble(this.speedXp);
        buf.writeDouble(this.strengthXp);
    }
    
    public static class Handler implements IMessageHandler<PacketSendPlayerData, IMessage> {
        
        @Override
        public IMessage onMessage(PacketSendPlayerData message, MessageContext ctx) {
            // Execute on client thread
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    Minecraft mc = Minecraft.func_71410_x();
                    GuiNinjaInfoCard gui;
                    // When the snapshot names the local player, the card is built from the
                    // client's own player object and the received values go unused; any other
                    // name, or no local player at all, uses the snapshot.
                    if (mc.field_71439_g != null && mc.field_71439_g.func_70005_c_().equals(message.playerName)) {
                        gui = new GuiNinjaInfoCard(mc.field_71439_g, mc.field_71439_g);
                    } else {
                        gui = new GuiNinjaInfoCard(message.playerName, message.health, message.maxHealth, message.ninjaXp, message.kgFlags,
                                message.taijutsuXp, message.kenjutsuXp, message.speedXp, message.strengthXp);
                    }
                    // The card built in either branch is handed to func_147108_a, its only use
                    // here.
                    mc.func_147108_a(gui);
                }
            });
            return null;
        }
    }
}
