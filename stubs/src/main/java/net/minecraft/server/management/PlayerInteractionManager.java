// Stand-in for Minecraft's PlayerInteractionManager, written from this project's calls: the
// player's game type and right-click with an item (Forge's RightClickItem event, then the item).
package net.minecraft.server.management;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.world.GameType;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * Handles only game type and item use; Minecraft's also handles blocks.
 */
public class PlayerInteractionManager {
    public World field_73092_a;
    public EntityPlayerMP field_73090_b;
    private GameType gameType = GameType.NOT_SET;

    public PlayerInteractionManager(World worldIn) {
        this.field_73092_a = worldIn;
    }

    public void func_73076_a(GameType type) {
        this.gameType = type;
        type.func_77147_a(this.field_73090_b.field_71075_bZ);
        this.field_73090_b.func_71016_p();
    }

    public GameType func_73081_b() {
        return this.gameType;
    }

    public boolean func_73083_d() {
        return this.gameType.func_77145_d();
    }

    public void func_73080_a(WorldServer worldIn) {
        this.field_73092_a = worldIn;
    }

    public EnumActionResult func_187250_a(EntityPlayer player, World worldIn, ItemStack stack, EnumHand hand) {
        if (this.gameType == GameType.SPECTATOR || player.func_184811_cZ().func_185141_a(stack.func_77973_b())) {
            return EnumActionResult.PASS;
        }
        // Cancellation always gives PASS; Forge returns the event's cancellation result.
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand))) {
            return EnumActionResult.PASS;
        }
        int count = stack.func_190916_E();
        int meta = stack.func_77960_j();
        ActionResult<ItemStack> result = stack.func_77957_a(worldIn, player, hand);
        ItemStack resultStack = result.func_188398_b();
        if (resultStack == stack && resultStack.func_190916_E() == count && resultStack.func_77988_m() <= 0 && resultStack.func_77960_j() == meta) {
            return result.func_188397_a();
        }
        if (result.func_188397_a() == EnumActionResult.FAIL && resultStack.func_77988_m() > 0 && !player.func_184587_cr()) {
            return result.func_188397_a();
        }
        player.func_184611_a(hand, resultStack);
        // Creative restores only the count; Minecraft also restores a damageable stack's damage.
        if (this.func_73083_d()) {
            resultStack.func_190920_e(count);
        }
        // No item-destroyed event is posted here, unlike Forge.
        if (resultStack.func_190926_b()) {
            player.func_184611_a(hand, ItemStack.field_190927_a);
        }
        return result.func_188397_a();
    }
}
