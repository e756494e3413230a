// Stand-in for Minecraft's EntityPlayerMP, written from this project's calls: the server's player
// with its connection, interaction manager, server, op level for commands, game type, chat that
// reaches the client when it is the client's player (else the host's listener for other clients),
// its open window checked for changed slots each tick, and the copy from the old player at respawn.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.function.BiConsumer;
import net.minecraft.advancements.PlayerAdvancements;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.inventory.Container;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerInteractionManager;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.GameType;
import net.minecraft.world.Teleporter;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.relauncher.Side;

public class EntityPlayerMP extends EntityPlayer {
    public NetHandlerPlayServer field_71135_a;
    public final MinecraftServer field_71133_b;
    public final PlayerInteractionManager field_71134_c;
    public int field_71139_cq;
    private Entity spectatingEntity;
    // host: called with the player and the formatted text of each chat line and action-bar text that a player whom
    // the client does not show gets (what that player's own game client would show; the start prints it).
    public static BiConsumer<EntityPlayerMP, String> hostOtherChat;
    public static BiConsumer<EntityPlayerMP, String> hostOtherActionBar;

    public EntityPlayerMP(MinecraftServer server, WorldServer worldIn, GameProfile profile, PlayerInteractionManager interactionManagerIn) {
        super(worldIn, profile);
        interactionManagerIn.field_73090_b = this;
        this.field_71134_c = interactionManagerIn;
        this.field_71133_b = server;
        net.minecraft.util.math.BlockPos spawn = worldIn.func_175694_M();
        this.func_70012_b(spawn.func_177958_n() + 0.5D, spawn.func_177956_o(), spawn.func_177952_p() + 0.5D, 0.0F, 0.0F);
    }

    private boolean isClientPlayer() {
        Minecraft mc = Minecraft.func_71410_x();
        return mc.field_71439_g != null && mc.field_71439_g.func_110124_au().equals(this.func_110124_au());
    }

    @Override
    public void func_145747_a(ITextComponent component) {
        if (this.isClientPlayer()) {
            Minecraft.func_71410_x().field_71456_v.func_146158_b().func_146227_a(component);
        } else if (hostOtherChat != null) {
            hostOtherChat.accept(this, component.func_150254_d());
        }
    }

    @Override
    public void func_146105_b(ITextComponent component, boolean actionBar) {
        if (!actionBar) {
            this.func_145747_a(component);
        } else if (this.isClientPlayer()) {
            Minecraft.func_71410_x().field_71456_v.func_175188_a(component, false);
        } else if (hostOtherActionBar != null) {
            hostOtherActionBar.accept(this, component.func_150254_d());
        }
    }

    // The game checks the player's open window for changed slots each tick.
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        this.field_71070_bA.func_75142_b();
    }

    @Override
    public boolean func_70003_b(int permLevel, String commandName) {
        // a player who is not an op may use no command by level, only those whose checkPermission lets anyone
        int level = this.field_71133_b.func_184103_al().opLevel(this.func_146103_bH());
        return level > 0 && level >= permLevel;
    }

    @Override
    public MinecraftServer func_184102_h() {
        return this.field_71133_b;
    }

    public WorldServer func_71121_q() {
        return (WorldServer) this.field_70170_p;
    }

    @Override
    public boolean func_184812_l_() {
        return this.field_71134_c.func_73081_b() == GameType.CREATIVE;
    }

    @Override
    public boolean func_175149_v() {
        return this.field_71134_c.func_73081_b() == GameType.SPECTATOR;
    }

    public void func_71033_a(GameType gameType) {
        this.field_71134_c.func_73076_a(gameType);
        if (gameType == GameType.SPECTATOR) {
            this.func_184210_p();
        } else {
            this.func_175399_e(this);
        }
    }

    public Entity func_175398_C() {
        return this.spectatingEntity == null ? this : this.spectatingEntity;
    }

    public void func_175399_e(Entity entity) {
        this.spectatingEntity = entity == null ? this : entity;
    }

    @Override
    public Entity func_184204_a(int dimension) {
        WorldServer target = this.field_71133_b.func_71218_a(dimension);
        if (target == null) {
            return null;
        }
        this.field_71133_b.func_184103_al().transferPlayerToDimension(this, dimension, new Teleporter(target));
        return this;
    }

    // The copy into the player made at respawn, as far as the host goes: Forge's persisted tag, then
    // Forge's clone event for mods to copy their own data (nothing else is kept after a death).
    public void func_193104_a(EntityPlayerMP that, boolean keepEverything) {
        NBTTagCompound old = that.getEntityData();
        if (old.func_74764_b(PERSISTED_NBT_TAG)) {
            this.getEntityData().func_74782_a(PERSISTED_NBT_TAG, old.func_74775_l(PERSISTED_NBT_TAG));
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    public PlayerAdvancements func_192039_O() {
        return this.field_71133_b.func_184103_al().func_192054_h(this);
    }

    public void func_71117_bO() {
        this.field_71139_cq = this.field_71139_cq % 100 + 1;
    }

    public void func_71120_a(Container container) {
    }

    public void func_71113_k() {
    }

    public void func_71128_l() {
        this.field_71070_bA.func_75134_a(this);
        this.field_71070_bA = this.field_71069_bz;
    }

    // The game's close-window packet: the client's screen closes too when this is the client's player.
    @Override
    public void func_71053_j() {
        this.func_71128_l();
        if (this.isClientPlayer()) {
            Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.CLIENT);
            Minecraft.func_71410_x().func_147108_a(null);
            FMLCommonHandler.instance().setEffectiveSide(previous);
        }
    }
}
