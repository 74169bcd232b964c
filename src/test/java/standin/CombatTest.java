/*
 * Drives one shared game, started with two pet slots and a blacklist naming only endermen. It
 * checks pet AI modes, combat rules, kill counting, death and the revival vial through launcher
 * commands and direct entity reads. A listener at the lowest priority, which also receives
 * cancelled events, logs every attack into HITS, and the helpers answer "did X hurt Y" from that
 * log. cleanUp resets the slots, the nearby entities, the inventory, health and HITS after each
 * test. Mobs are placed relative to the player and pet with beyond.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.chooseInGrimoire;
import static standin.TestGame.clickLabelShowing;
import static standin.TestGame.equippedCard;
import static standin.TestGame.gameDirWithConfig;
import static standin.TestGame.livePet;
import static standin.TestGame.translate;
import static standin.TestGame.unequipBothSlots;

import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.client.gui.RevivalVialPetChoiceScreen;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Pet AI and combat rules, pet death and kills, the revival vial, as a player runs them. */
class CombatTest {
    /**
     * Started once in start and shared by all tests; cleanUp resets it between them.
     */
    static Launcher game;

    /** Every hit the game lets through or cancels, as the last listener sees it. */
    record Hit(LivingEntity victim, Entity cause, Entity direct, boolean cancelled) { }
    /**
     * Filled by the listener added in start and cleared by cleanUp and before each species round.
     * hurtBy and the friendly-fire checks read it.
     */
    static final List<Hit> HITS = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Two pet slots; the server owner's blacklist keeps endermen off pets, but no longer zombified piglins.
        game = TestGame.start("", gameDirWithConfig("pet_equipment_config.json", "{\"max_equipped_pets\": 2}",
                "pet_behavior_config.json", "{\"hostiles_target_pets_blacklist\": [\"minecraft:enderman\"]}"));
        // LOWEST priority with receiveCanceled true logs each hit after the other listeners,
        // cancelled or not. This lets the friendly-fire test see a blocked hit on its owner.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingAttackEvent.class,
                e -> HITS.add(new Hit(e.getEntity(), e.getSource().m_7639_(), e.getSource().getDirectEntity(), e.isCanceled())));
    }

    /** Each test starts with no pet, no mob around, an empty inventory and full health. */
    @AfterEach
    void cleanUp() {
        Minecraft.m_91087_().m_91152_(null);
        unequipBothSlots(game);
        // Players are spared. Every other entity in a 64-block box around the player, pets and
        // dropped items included, gets m_146870_.
        for (Entity e : around(Entity.class, 64)) if (!(e instanceof Player)) e.m_146870_();
        game.player().m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        game.player().m_21153_(game.player().m_21233_());
        // HITS is cleared only after these two ticks, so anything logged while they run is dropped
        // as well.
        game.run("wait 2");
        HITS.clear();
    }

    // ---------------------------------------------------------------- helpers

    /** Gives a card, equips it from the grimoire in the slot, and returns its live pet. */
    static Mob equip(String species, int slot) {
        game.run("give aylelrpgpets:" + species + "_pet_card");
        // Takes the first carried card whose id equals species. orElseThrow fails the test if the
        // give left none.
        ItemStack card = game.player().m_150109_().f_35974_.stream().filter(s -> s.m_41720_() instanceof PetCardItem
                && PetCardItem.getPetCard(s).getCardId().equals(species)).findFirst().orElseThrow();
        // The grimoire choice is made by the card's display name, not by the stack itself.
        chooseInGrimoire(game, slot, card.m_41786_().getString());
        return livePet(game, slot);
    }

    /** Presses N until the pets are in the mode. */
    static void mode(PetAiMode mode) {
        // Only slot 0's card is read. With at most three presses, the target mode is reached only
        // if it is within three steps of the current one; the assertion catches anything else.
        for (int i = 0; i < 3 && PetCardItem.getAiMode(equippedCard(game, 0)) != mode; i++) game.run("key N");
        assertEquals(mode, PetCardItem.getAiMode(equippedCard(game, 0)));
    }

    /** Spawns a mob (as the launcher's spawn command does) at the block holding the point. */
    static Mob spawnAt(String id, Vec3 at) {
        // Each coordinate is floored before the int cast, so negative points land in the right
        // block: -0.5 gives -1, where a plain cast would give 0.
        return TestGame.spawn(game, String.format(Locale.ROOT, "%s %d %d %d", id,
                (int) Math.floor(at.f_82479_), (int) Math.floor(at.f_82480_), (int) Math.floor(at.f_82481_)));
    }

    /** The point {@code distance} blocks past {@code to}, on the line from {@code from}. */
    static Vec3 beyond(Entity from, Entity to, double distance) {
        // y is zeroed before normalizing, so the offset stays horizontal. From (0,0,0) to (3,5,4),
        // dir is (0.6,0,0.8), and distance 5 adds (3,0,4) to the second entity's position.
        Vec3 dir = to.m_20182_().m_82546_(from.m_20182_()).multiply(1, 0, 1).normalize();
        return to.m_20182_().m_82549_(dir.m_82490_(distance));
    }

    /** {@link TestGame#waitUntil} in this class's game. */
    static boolean waitUntil(int ticks, BooleanSupplier condition) {
        return TestGame.waitUntil(game, ticks, condition);
    }

    static <T extends Entity> List<T> around(Class<T> type, double radius) {
        // The player's box grown by radius on every side, so the reach is a cube, not a sphere;
        // the filter accepts every entity in it.
        return game.player().m_9236_().m_6443_(type, game.player().m_20191_().m_82400_(radius), e -> true);
    }

    static boolean hurtBy(LivingEntity victim, Entity cause) {
        // Only uncancelled hits count, so a hit the game blocked, such as a pet's trident on its
        // owner, is not a hurt.
        return HITS.stream().anyMatch(h -> h.victim() == victim && h.cause() == cause && !h.cancelled());
    }

    static double distance(Entity a, Entity b) {
        return Math.sqrt(a.m_20280_(b));
    }

    /** Zombified piglins (off the blacklist here) go for the pets beside them until those die. */
    static void letPiglinsKill(Mob... pets) {
        List<Mob> piglins = new ArrayList<>();
        // Two piglins per pet, each 1.5 blocks beyond that pet on the line from the player.
        for (Mob pet : pets) for (int i = 0; i < 2; i++) piglins.add(spawnAt("zombified_piglin", beyond(game.player(), pet, 1.5)));
        // Up to 600 ticks for every pet to die. The piglins are then passed to m_146870_, so they
        // don't outlive the helper.
        assertTrue(waitUntil(600, () -> List.of(pets).stream().noneMatch(LivingEntity::m_6084_)), "the pets died");
        piglins.forEach(Entity::m_146870_);
    }

    // ---------------------------------------------------------------- pet AI

    @Test
    void petFollowsThenStrollsWhileTheOwnerStandsStill() {
        Mob pet = equip("zombie", 0);
        // After the owner walks 10 blocks, 40 ticks must bring the pet back within 4 blocks.
        game.run("walk 10 0");
        game.run("wait 40");
        assertTrue(distance(pet, game.player()) < 4, "follows its owner");
        double farthest = 0;
        Path last = null;
        for (int t = 0; t < 600; t++) {
            game.run("wait 1");
            farthest = Math.max(farthest, distance(pet, game.player()));
            Path path = pet.m_21573_().getPath();
            // A path object seen on the tick before is skipped, so each stroll is checked once,
            // when it first appears.
            if (path != null && path != last) {
                // Each stroll heads toward the owner's side of the pet (within 90 degrees).
                Vec3 toOwner = game.player().m_20182_().m_82546_(pet.m_20182_());
                // The target's horizontal offset, dotted with the pet-to-owner vector and divided
                // by the owner distance, gives the target's signed progress toward the owner in
                // blocks. With the owner 5 east, a target 1 west gives -1, above the -1.5 floor; 2
                // west fails.
                double ahead = ((path.getTargetX() - pet.m_20185_()) * toOwner.f_82479_
                        + (path.getTargetZ() - pet.m_20189_()) * toOwner.f_82481_) / distance(pet, game.player());
                assertTrue(ahead > -1.5, "a stroll leads away from the owner: " + path);
            }
            last = path;
        }
        // Beyond 4 shows it wandered; under 17 shows the leash held over the 600 ticks.
        assertTrue(farthest > 4 && farthest < 17, "strolls around its idle owner, on a leash: " + farthest);
    }

    @Test
    void petDefendsItsOwnerAndAttacksWhatTheOwnerAttacks() {
        Mob pet = equip("zombie", 0);
        // The zombie goes 3 blocks beyond the owner on the line from the pet, so the owner stands
        // between them.
        game.run("walk 6 0");
        // A zombie on the owner's side: the owner is nearer, so it goes for the owner.
        Mob zombie = spawnAt("zombie", beyond(pet, game.player(), 3));
        assertTrue(waitUntil(200, () -> hurtBy(game.player(), zombie)), "the zombie hit the owner");
        // Within five ticks of the owner being hit, the pet must target that zombie while the
        // zombie keeps the owner.
        assertTrue(waitUntil(5, () -> pet.m_5448_() == zombie), "the pet defends its owner");
        assertEquals(game.player(), zombie.m_5448_());
        zombie.m_146870_();

        // An enderman minds its own business (and is blacklisted here) until the owner hits it.
        Mob enderman = spawnAt("enderman", beyond(pet, game.player(), 4));
        game.run("wait 20");
        assertNull(pet.m_5448_());
        // The attack command takes the entity's numeric id.
        game.run("attack " + enderman.m_19879_());
        assertTrue(waitUntil(5, () -> pet.m_5448_() == enderman), "the pet attacks what its owner attacks");
        // The pet must land an uncancelled hit on the enderman within 100 ticks, not just target
        // it.
        assertTrue(waitUntil(100, () -> hurtBy(enderman, pet)));
    }

    @Test
    void everySpeciesIsSummonedAndAttacksAHostileItsOwnWay() {
        String[] species = {"zombie", "skeleton_archer", "wolf", "spider", "stray", "drowned", "soul_tyrant", "phantom",
                "aurora_reindeer", "snowman_guard", "snow_elf", "frost_imp", "pilfering_sprite"};
        // One round per species in the same test: a step aside, a new card equipped in slot 0,
        // attack mode, and a zombie 5 blocks beyond the pet.
        for (String id : species) {
            game.run("walk 1 0");
            Mob pet = equip(id, 0);
            assertNotNull(pet, id + " summoned");
            assertEquals(new ResourceLocation("aylelrpgpets", id + "_pet"), ForgeRegistries.ENTITY_TYPES.getKey(pet.m_6095_()));
            mode(PetAiMode.ATTAQUE);
            // Cleared each round, so the weapon lookup below finds only this species' hits.
            HITS.clear();
            Mob zombie = spawnAt("zombie", beyond(game.player(), pet, 5));
            assertTrue(waitUntil(300, () -> hurtBy(zombie, pet)), id + " attacks the zombie");
            // The direct entity of the first logged hit tells how the pet struck: a projectile for
            // ranged species, the pet itself otherwise.
            Entity weapon = HITS.stream().filter(h -> h.victim() == zombie && h.cause() == pet).findFirst().orElseThrow().direct();
            // Archers and strays expect arrows, the drowned a trident, the snow elf an ice shard.
            // Every other species is expected to hit in person, so its own pet type is expected.
            String expected = switch (id) {
                case "skeleton_archer", "stray" -> "minecraft:arrow";
                case "drowned" -> "minecraft:trident";
                case "snow_elf" -> "aylelrpgpets:ice_shard";
                default -> "aylelrpgpets:" + id + "_pet";
            };
            assertEquals(expected, ForgeRegistries.ENTITY_TYPES.getKey(weapon.m_6095_()).toString(), id);
            zombie.m_146870_();
        }
    }

    @Test
    void hostileMobsTargetPetsUnlessBlacklisted() {
        Mob pet = equip("zombie", 0);
        game.run("walk 4 0");
        Mob enderman = spawnAt("enderman", beyond(game.player(), pet, 2));
        game.run("wait 60");
        // 2 blocks past the pet, with 60 ticks to act; no target means the blacklist holds for
        // endermen.
        assertNull(enderman.m_5448_(), "blacklisted in the config: never notices the pet");
        Mob piglin = spawnAt("zombified_piglin", beyond(game.player(), pet, 2));
        assertTrue(waitUntil(40, () -> piglin.m_5448_() == pet), "a hostile not blacklisted goes for the pet");
    }

    @Test
    void skeletonsFleeWildWolvesButNotWolfPets() {
        Mob wolf = equip("wolf", 0);
        mode(PetAiMode.PASSIF);
        game.run("walk 4 0");
        Mob skeleton = spawnAt("skeleton", beyond(game.player(), wolf, 3));
        BooleanSupplier fleeing = () -> skeleton.f_21345_.getRunningGoals().stream().anyMatch(g -> g.getGoal() instanceof AvoidEntityGoal);
        // Checked on each of 40 ticks, so an AvoidEntityGoal running at any tick fails, not only
        // at the end.
        for (int t = 0; t < 40; t++) {
            game.run("wait 1");
            assertFalse(fleeing.getAsBoolean(), "flees the wolf pet");
        }
        // A wild wolf 2 blocks past the skeleton is the control: the same goal must start within
        // 40 ticks.
        spawnAt("wolf", beyond(game.player(), skeleton, 2));
        assertTrue(waitUntil(40, fleeing), "still flees a wild wolf");
    }

    // ---------------------------------------------------------------- combat rules

    @Test
    void friendlyFireImmunitiesAndVillageGuards() {
        Mob pet = equip("drowned", 0);
        mode(PetAiMode.ATTAQUE);
        game.run("walk 12 0");
        game.run("wait 20");
        // An enderman on the far side of the owner puts the owner in the line of the pet's throws
        // (unless it strolls off before the throw: then another one).
        BooleanSupplier ownerHit = () -> HITS.stream().anyMatch(h -> h.victim() == game.player() && h.cause() == pet);
        // Up to five endermen, each 6 blocks beyond the owner on the line from the pet, so the
        // pet's throws cross the owner. Each stays until the owner is hit, it is hurt, or 60 ticks
        // pass.
        for (int i = 0; i < 5 && !ownerHit.getAsBoolean(); i++) {
            Mob enderman = spawnAt("enderman", beyond(pet, game.player(), 6));
            waitUntil(60, () -> ownerHit.getAsBoolean() || hurtBy(enderman, pet));
            enderman.m_146870_();
        }
        assertTrue(ownerHit.getAsBoolean(), "the pet's trident flew into its owner");
        // Every logged hit on the owner was cancelled, and health stays at the full 20.
        assertTrue(HITS.stream().filter(h -> h.victim() == game.player()).allMatch(Hit::cancelled), "no friendly fire");
        assertEquals(20.0F, game.player().m_21223_());
        game.run("wait 40");
        // 40 ticks later, no thrown trident remains within 32 blocks.
        assertTrue(around(ThrownTrident.class, 32).isEmpty(), "the pet's tridents were cleaned up");

        mode(PetAiMode.DEFENSE);
        float health = pet.m_21223_();
        // The owner hits the pet in defense mode. Its health must not change, and it must not take
        // its owner as a target.
        game.run("attack " + pet.m_19879_());
        game.run("wait 10");
        assertEquals(health, pet.m_21223_(), "the owner can't hurt the pet");
        assertNull(pet.m_5448_());

        // Lifted 10 blocks (no player path puts a pet up high in the flat world), it lands without
        // fall damage: environmental immunity, on by default.
        pet.m_6034_(pet.m_20185_(), pet.m_20186_() + 10, pet.m_20189_());
        game.run("wait 40");
        assertEquals(health, pet.m_21223_(), "no fall damage");

        // An iron golem 2 blocks past the pet gets 60 ticks; it must neither target the pet nor
        // cost it health.
        Mob golem = spawnAt("iron_golem", beyond(game.player(), pet, 2));
        game.run("wait 60");
        assertNull(golem.m_5448_(), "the village guard leaves the pet alone");
        assertEquals(health, pet.m_21223_());
        // Still a guard: the owner steps back with the pet (passive: the zombie is left to the golem),
        // and a zombie beside the golem becomes its target.
        mode(PetAiMode.PASSIF);
        // Six blocks straight away from the golem, horizontally.
        Vec3 back = game.player().m_20182_().m_82546_(golem.m_20182_()).multiply(1, 0, 1).normalize().m_82490_(6);
        game.run(String.format(Locale.ROOT, "walk %.1f %.1f", back.f_82479_, back.f_82481_));
        game.run("wait 40");
        // A zombie 1 block beyond the golem, seen from the owner.
        Mob zombie = spawnAt("zombie", beyond(game.player(), golem, 1));
        assertTrue(waitUntil(60, () -> golem.m_5448_() == zombie), "the guard goes for the zombie");
    }

    // ---------------------------------------------------------------- pet death and kills

    @Test
    void killsAreCountedAndADeadPetsCardIsMarkedDead() {
        Mob tyrant = equip("soul_tyrant", 0);
        game.run("walk 4 0");
        // A piglin 2 blocks past the soul tyrant. The kill within 400 ticks must raise the card's
        // kill count to 1.
        Mob piglin = spawnAt("zombified_piglin", beyond(game.player(), tyrant, 2));
        assertTrue(waitUntil(400, () -> !piglin.m_6084_()), "the pet kills the piglin that attacked it");
        assertEquals(1, PetCardItem.getKills(equippedCard(game, 0)));
        // V opens the grimoire, whose text must show the kill. The close shuts it before the next
        // equip.
        game.run("key V");
        assertTrue(game.run("look").contains(translate("aylelrpgpets.grimoire.kills", "1")), "the grimoire shows the kill");
        game.run("close");

        // The wolf now fills slot 0. The next lines expect the tyrant's card back in hand after
        // selecting entry 0.
        Mob wolf = equip("wolf", 0);
        game.run("select 0");
        String tooltip = game.run("look");
        assertTrue(tooltip.contains("Held item tooltip") && tooltip.contains(translate("tooltip.aylelrpgpets.card.kills") + "1"),
                "the soul tyrant's card, back in hand, shows its kill:\n" + tooltip);
        around(ItemEntity.class, 64).forEach(Entity::m_146870_); // what the dead piglin dropped
        letPiglinsKill(wolf);
        // 30 ticks after death for the card flag, the pet's removal and the live-pet record to
        // settle.
        game.run("wait 30");
        assertTrue(PetCardItem.isDead(equippedCard(game, 0)), "card marked dead");
        assertTrue(wolf.m_213877_(), "the pet left");
        assertNull(livePet(game, 0));
        assertFalse(PetSummonManager.isLivePet(wolf.m_20148_()), "no longer counted as a live pet");
        String look = game.run("look");
        assertTrue(look.contains(translate("message.aylelrpgpets.pet.death")), look);
        // The piglin's drops were cleared before the fight, so any item or orb within 64 blocks
        // would have come from the pet.
        assertTrue(around(ItemEntity.class, 64).isEmpty() && around(ExperienceOrb.class, 64).isEmpty(), "the pet dropped nothing");
    }

    // ---------------------------------------------------------------- revival vial

    @Test
    void revivalVialRevivesOneDeadPetAtOnceOrLetsThePlayerChoose() {
        Mob wolf = equip("wolf", 0);
        // Slot 0 holds a live wolf, so the first use finds no dead pet and keeps both vials.
        game.run("give aylelrpgpets:revival_vial 2");
        game.run("select 0");
        String none = game.run("use");
        assertTrue(none.contains(translate("message.aylelrpgpets.revival_vial.no_dead_pet")), none);
        assertEquals(2, game.player().m_21205_().m_41613_(), "kept when no pet is dead");

        game.run("walk 4 0");
        letPiglinsKill(wolf);
        String one = game.run("use");
        assertFalse(PetCardItem.isDead(equippedCard(game, 0)), "revived at once");
        assertNotNull(livePet(game, 0));
        // One dead pet is revived at once at 20 % of its max health: a max of 40 would give 8.
        assertEquals(0.2F * livePet(game, 0).m_21233_(), livePet(game, 0).m_21223_(), 0.01F);
        assertTrue(one.contains(translate("message.aylelrpgpets.revival_vial.revived", equippedCard(game, 0).m_41786_(), 20)), one);
        assertEquals(1, game.player().m_21205_().m_41613_(), "used up");

        // A spider goes in slot 1, and both pets are then killed. With two dead, the use opens a
        // choice screen instead of reviving.
        Mob spider = equip("spider", 1);
        game.run("select 0");
        game.run("walk 4 0");
        letPiglinsKill(livePet(game, 0), spider);
        String several = game.run("use");
        assertTrue(several.contains("Screen open: RevivalVialPetChoiceScreen"), several);
        assertEquals(1, game.player().m_21205_().m_41613_(), "nothing used before the choice");
        // Clicking the label showing slot 1's card name picks the spider. Slot 0 stays dead, the
        // last vial is spent and the screen closes.
        clickLabelShowing(game, equippedCard(game, 1).m_41786_().getString());
        assertTrue(PetCardItem.isDead(equippedCard(game, 0)));
        assertFalse(PetCardItem.isDead(equippedCard(game, 1)), "the chosen one is revived");
        assertNotNull(livePet(game, 1));
        assertTrue(game.player().m_21205_().m_41619_(), "used up");
        assertFalse(Minecraft.m_91087_().f_91080_ instanceof RevivalVialPetChoiceScreen);
    }
}
