// The example: a console that plays the host's part. It starts the stand-in host in a folder, loads the
// mod, and runs each line from standard input as a player would, printing what the player sees.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.cyrabex.pocketdimension.entity.RiftEntity;

import net.minecraft.client.IntegratedClient;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.fml.ModLoader;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Reads one command per line and acts as the player held in current, then prints what every player
 * received. The current player and the pointer position carry over from one line to the next, so
 * the order of the lines matters.
 */
public final class Console {
    /**
     * main registers this entity type and the one below under "wolf" and "pig" before the host
     * starts; the pet and leash commands create their mobs from them.
     */
    private static final EntityType<TamableAnimal> PET = EntityType.Builder.<TamableAnimal>m_20704_(TamableAnimal::new, MobCategory.CREATURE)
            .m_20699_(0.6F, 0.85F).m_20712_("wolf");
    private static final EntityType<Mob> LEASHED = EntityType.Builder.<Mob>m_20704_(Mob::new, MobCategory.CREATURE)
            .m_20699_(0.9F, 0.9F).m_20712_("pig");
    /**
     * Folder the host runs in: the first program argument, or "run" relative to the working
     * directory when no argument is given. stop reports its world subfolder.
     */
    private final Path runDir;
    private MinecraftServer server;
    /**
     * Player every command acts on. login and as set it, and logout moves it to the first
     * remaining player. Once nobody is left it is null, and any command that uses it then throws
     * an exception that main prints.
     */
    private ServerPlayer current;
    /**
     * Last printed place of each player, keyed by UUID. report compares against it to detect
     * teleports. login, goto and respawn write the new place themselves, so those moves are not
     * reported a second time as teleports.
     */
    private final Map<UUID, String> lastPlace = new HashMap<>();
    /**
     * Last pointer position from click or scroll, kept so that screen draws hover effects and
     * tooltips at that spot.
     */
    private int mouseX;
    private int mouseY;

    private Console(Path runDir) {
        this.runDir = runDir;
    }

    /**
     * Registers the two entity types, then starts the host in runDir and connects the client
     * before any input is read, because every command needs both the server and the client.
     */
    public static void main(String[] args) throws Exception {
        BuiltInRegistries.f_256780_.register(new ResourceLocation("wolf"), PET);
        BuiltInRegistries.f_256780_.register(new ResourceLocation("pig"), LEASHED);
        Console console = new Console(Path.of(args.length > 0 ? args[0] : "run"));
        console.server = ModLoader.start(console.runDir);
        IntegratedClient.connect(console.server);
        System.out.println("Started in " + console.runDir.toAbsolutePath() + "; type lines, 'stop' to save and exit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop ends at end of input, and the world is saved below. A stop line returns early
        // instead, having already saved inside run.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // Blank lines are skipped before they are echoed, so they print nothing and trigger no
            // report.
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (!console.run(line.trim())) {
                    return;
                }
            } catch (RuntimeException exception) {
                System.out.println("  ! " + exception);
            }
            console.report();
        }
        console.server.save();
    }

    /**
     * Runs one trimmed line and returns false only for stop. Words are split on runs of spaces and
     * each command reads its arguments by index, so a short line throws and main prints the error.
     */
    private boolean run(String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "login" -> {
                // The optional third word is parsed as an int and defaults to 0.
                current = server.login(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                IntegratedClient.follow(current);
                lastPlace.put(current.m_20148_(), place(current));
                say("joined at " + place(current));
            }
            case "as" -> {
                // Switches current to another online player by name, without logging anyone in or
                // out.
                current = server.m_6846_().m_11255_(words[1]);
                IntegratedClient.follow(current);
            }
            case "logout" -> {
                server.logout(current);
                say("left");
                // The next current is whichever player the list yields first; with no players left
                // it becomes null.
                current = server.m_6846_().m_11314_().stream().findFirst().orElse(null);
                IntegratedClient.follow(current);
            }
            case "give" -> {
                // The word after give is an item id looked up in the item registry. The printout
                // lists only the non-empty stacks.
                current.m_150109_().m_36054_(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(words[1]))));
                say("inventory: " + current.m_150109_().f_35974_.stream().filter(stack -> !stack.m_41619_()).toList());
            }
            case "goto" -> {
                // An optional fifth word names a level to move to; without it the player stays in
                // its current level.
                ServerLevel level = words.length > 4 ? server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(words[4]))) : current.m_284548_();
                current.m_8999_(level, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), current.m_146908_(), current.m_146909_());
                lastPlace.put(current.m_20148_(), place(current));
                say("at " + place(current));
            }
            case "look" -> {
                current.m_146922_(Float.parseFloat(words[1]));
                current.m_146926_(Float.parseFloat(words[2]));
            }
            case "tick" -> {
                // A bare tick runs one tick. Each step ticks the server first and then the client,
                // so the client sees the state that tick produced.
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.tick();
                    IntegratedClient.tick();
                }
            }
            case "use" -> {
                // Checks for an empty hand, then for a cooldown on the held item. Only then does
                // it call the item's use with the main hand and print the result.
                ItemStack held = current.m_21205_();
                if (held.m_41619_()) {
                    say("nothing in hand");
                } else if (current.m_36335_().m_41519_(held.m_41720_())) {
                    say(held + " is cooling down");
                } else {
                    say("used " + held + ": " + held.m_41720_().m_7203_(current.m_9236_(), current, InteractionHand.MAIN_HAND).result());
                }
            }
            case "equip" -> {
                // The second word is the curio slot name and the third the item id. The boolean
                // from equip decides which message is printed.
                ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(words[2])));
                say(CuriosApi.equip(current, words[1], stack) ? "equipped " + stack + " in " + words[1] : "cannot equip " + stack + " in " + words[1]);
            }
            case "key" -> {
                // Key names get the prefix key.pocket_dimension., so "key enter_pocket" clicks the
                // same mapping the client tests click.
                KeyMapping.ALL.get("key.pocket_dimension." + words[1]).click();
                say("pressed " + words[1]);
            }
            case "click" -> {
                // The position is stored so a later screen line draws at the same spot. The
                // optional fourth word is the button and defaults to 0.
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                say("click handled: " + screen().m_6375_(mouseX, mouseY, words.length > 3 ? Integer.parseInt(words[3]) : 0));
            }
            case "scroll" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                say("scroll handled: " + screen().m_6050_(mouseX, mouseY, Double.parseDouble(words[3])));
            }
            // Sends every character after the first five (the word type and one space) to the open
            // screen, spaces included. A bare "type" line has no fifth character, so substring
            // throws.
            case "type" -> line.substring(5).chars().forEach(c -> screen().m_5534_((char) c, 0));
            // The key code comes from the second word; the other two arguments are passed as 0.
            case "press" -> say("key handled: " + screen().m_7933_(Integer.parseInt(words[1]), 0, 0));
            case "screen" -> drawScreen();
            case "frame" -> IntegratedClient.frame().forEach(this::say);
            case "f3" -> IntegratedClient.debugText().forEach(this::say);
            // Takes a damage type key and an amount, and prints the text that hurt returns.
            case "damage" -> say(current.hurt(new DamageSource(DamageTypes.key(words[1])), Float.parseFloat(words[2])));
            case "sleep" -> {
                // The sleep event is posted before anything changes. Only when no listener set a
                // result status is the respawn point set, at the position given on the line in the
                // player's current level, without checking the block there.
                PlayerSleepInBedEvent event = new PlayerSleepInBedEvent(current);
                MinecraftForge.EVENT_BUS.post(event);
                BlockPos bed = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                if (event.getResultStatus() == null) {
                    current.m_9158_(current.m_9236_().m_46472_(), bed, current.m_146908_(), false, true);
                    say("slept; respawn point set to " + bed + " in " + current.m_9236_().m_46472_().m_135782_());
                } else {
                    say("cannot sleep: " + event.getResultStatus());
                }
            }
            case "respawn" -> {
                server.respawn(current);
                lastPlace.put(current.m_20148_(), place(current));
                say("respawned at " + place(current));
            }
            case "place" -> {
                // Takes a block id and then x y z. The state to place comes from the block's
                // placement rule for that position, and the state read back afterwards is printed.
                Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(words[1]));
                BlockPos pos = pos(words, 2);
                current.m_9236_().m_7731_(pos, block.m_5573_(new BlockPlaceContext(current.m_9236_(), pos)), 3);
                say("placed " + current.m_9236_().m_8055_(pos));
            }
            case "block" -> say(pos(words, 1) + ": " + current.m_9236_().m_8055_(pos(words, 1)));
            case "drop" -> {
                // The selected slot is emptied first and the same stack is then spawned, so the
                // item leaves the inventory. It appears 1.3 above the player's position.
                ItemStack stack = current.m_21205_();
                current.m_150109_().f_35974_.set(current.m_150109_().f_35977_, ItemStack.f_41583_);
                ItemEntity item = new ItemEntity(current.m_9236_(), current.m_20185_(), current.m_20186_() + 1.3D, current.m_20189_(), stack);
                item.m_32052_(current.m_20148_());
                current.m_284548_().m_7967_(item);
                say("dropped " + stack);
            }
            case "pet" -> {
                TamableAnimal pet = PET.m_20615_(current.m_9236_());
                pet.m_21816_(current.m_20148_());
                spawnBeside(pet);
            }
            case "leash" -> {
                Mob mob = LEASHED.m_20615_(current.m_9236_());
                mob.m_21463_(current, true);
                spawnBeside(mob);
            }
            case "status" -> status();
            case "stop" -> {
                server.save();
                say("saved " + runDir.resolve("world"));
                return false;
            }
            default -> {
                // A line starting with / goes to the command runner as current. Any other unknown
                // word is an error that main prints.
                if (!line.startsWith("/")) {
                    throw new IllegalArgumentException("unknown line: " + line);
                }
                server.runCommand(current, line);
            }
        }
        return true;
    }

    private Screen screen() {
        // Throws instead of returning null, so every screen command fails with the same message
        // when nothing is open.
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return screen;
    }

    /** Draws the open screen once, with the mouse where it was last clicked, and prints what it drew. */
    private void drawScreen() {
        // A new GuiGraphics is made on each call, so the blit count, texts and tooltip printed
        // cover this one draw. Missing textures are appended only when some are listed.
        GuiGraphics graphics = new GuiGraphics();
        screen().m_88315_(graphics, mouseX, mouseY, 0.0F);
        say(screen().getClass().getSimpleName() + " " + screen().f_96543_ + "x" + screen().f_96544_ + ", textures " + graphics.blits
                + (RenderSystem.MISSING_TEXTURES.isEmpty() ? "" : ", missing " + RenderSystem.MISSING_TEXTURES));
        // Each text is printed with its x and y padded to four columns.
        graphics.texts.forEach(text -> say(String.format("%4d %4d  %s", text.x(), text.y(), text.text())));
        if (graphics.tooltip != null) {
            say("tooltip: " + graphics.tooltip);
        }
    }

    private void spawnBeside(Entity entity) {
        // Places the entity 1.5 along the first coordinate from the player, with both angles set
        // to zero.
        entity.m_7678_(current.m_20185_() + 1.5D, current.m_20186_(), current.m_20189_(), 0.0F, 0.0F);
        current.m_284548_().m_7967_(entity);
        say("spawned " + entity.m_6095_() + " at " + place(entity));
    }

    private void status() {
        // Prints one line per online player, with the current one marked by "*". Curios are listed
        // per slot without empty stacks. A player with no curios inventory makes orElseThrow fail
        // the whole line.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Map<String, List<ItemStack>> curios = new HashMap<>();
            CuriosApi.getCuriosInventory(player).resolve().orElseThrow().getCurios().forEach((slot, stacks) ->
                    curios.put(slot, Arrays.stream(stacks).filter(stack -> !stack.m_41619_()).toList()));
            System.out.printf("  %s%s: %s, health %.1f, inventory %s, curios %s, effects %s%n", player == current ? "*" : "",
                    player.m_36316_().getName(), place(player), player.m_21223_(),
                    player.m_150109_().f_35974_.stream().filter(stack -> !stack.m_41619_()).toList(), curios, player.m_21220_());
        }
        // Then prints one line for each player that PocketManager returns a pocket for; players
        // without a pocket print nothing here.
        server.m_6846_().m_11314_().forEach(player -> com.cyrabex.pocketdimension.server.PocketManager.get(server, player.m_20148_())
                .ifPresent(pocket -> System.out.printf("  pocket of %s: #%d centre %d, %d, bounds x %d..%d z %d..%d, return %s%n",
                        player.m_36316_().getName(), pocket.index(), pocket.centerX(), pocket.centerZ(), pocket.minX(), pocket.maxX(),
                        pocket.minZ(), pocket.maxZ(), pocket.returnLocation().map(Object::toString).orElse("none"))));
        if (current != null) {
            // Lists every entity the level returns for current's box and 32.0, using a predicate
            // that keeps all of them.
            for (Entity entity : current.m_9236_().m_6249_(current, current.m_20191_().m_82400_(32.0D), entity -> true)) {
                System.out.println("  near: " + describe(entity));
            }
        }
    }

    private static String describe(Entity entity) {
        // A rift prints its yaw, owner, link and age, plus a flag for each of permanent, personal,
        // closing and residue that is true. A rift with none of these shows no flags.
        if (entity instanceof RiftEntity rift) {
            return String.format("rift at %s yaw %.0f, owner %s%s%s%s%s, linked %s, age %d", place(rift), rift.m_146908_(),
                    rift.owner().map(Object::toString).orElse("none"), rift.isPermanent() ? ", permanent" : "",
                    rift.isPersonal() ? ", personal" : "", rift.isClosing() ? ", closing" : "", rift.isResidue() ? ", residue" : "",
                    rift.linkedRift().map(Object::toString).orElse("no"), rift.f_19797_);
        }
        return entity.m_6095_() + " at " + place(entity);
    }

    private static BlockPos pos(String[] words, int from) {
        // Reads three ints starting at index from: place uses words 2 to 4, and block uses words 1
        // to 3.
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static String place(Entity entity) {
        // Prints a level label and three numbers to two decimals. moved parses this exact format
        // back, so the two must change together.
        return String.format("%s %.2f %.2f %.2f", entity.m_9236_().m_46472_().m_135782_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
    }

    private void say(String text) {
        System.out.println("  " + text);
    }

    /** What each player saw since the last line: chat, action bar, advancements and teleports. */
    private void report() {
        // Prints and then clears each player's chat, action bar and completed advancements, so
        // each report shows only what the latest line caused.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            String name = player.m_36316_().getName();
            player.chat.forEach(text -> System.out.println("  [" + name + " chat] " + text));
            player.actionBar.forEach(text -> System.out.println("  [" + name + " action bar] " + text));
            player.m_8960_().completed.forEach(advancement -> System.out.println("  [" + name + " advancement] "
                    + net.minecraft.network.chat.Component.m_237115_(advancement.title()).getString()));
            player.chat.clear();
            player.actionBar.clear();
            player.m_8960_().completed.clear();
            String now = place(player);
            // put returns the previous place. null means a player not seen before, who is recorded
            // but not reported.
            String before = lastPlace.put(player.m_20148_(), now);
            if (before != null && moved(before, now)) {
                System.out.println("  [" + name + " teleported] " + now);
            }
        }
        for (ServerLevel level : server.m_129785_()) {
            // A level's sounds and particles are printed only when there are any, but they are
            // cleared every time.
            if (!level.sounds.isEmpty() || !level.particles.isEmpty()) {
                System.out.println("  [" + level.m_46472_().m_135782_() + "] sounds " + level.sounds + ", particles " + level.particles);
            }
            level.sounds.clear();
            level.particles.clear();
        }
    }

    /**
     * Counts as a teleport when the level label differs or the squared distance is over 4, that
     * is, more than 2 apart. From 0.00 64.00 0.00 to 1.50 64.00 1.50 gives 2.25 + 0 + 2.25 = 4.5,
     * a teleport. To 1.00 64.00 1.00 gives 2.0, which is not. The values compared are the ones
     * already rounded to two decimals.
     */
    private static boolean moved(String before, String now) {
        String[] a = before.split(" ");
        String[] b = now.split(" ");
        if (!a[0].equals(b[0])) {
            return true;
        }
        double dx = Double.parseDouble(a[1]) - Double.parseDouble(b[1]);
        double dy = Double.parseDouble(a[2]) - Double.parseDouble(b[2]);
        double dz = Double.parseDouble(a[3]) - Double.parseDouble(b[3]);
        return dx * dx + dy * dy + dz * dz > 4.0D;
    }
}
