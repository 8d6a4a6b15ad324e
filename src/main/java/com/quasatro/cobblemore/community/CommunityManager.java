/*
 * Runs in-game polls and a player feedback box on the server, keeping both as pretty-printed JSON
 * in a cobblemore folder under the config directory. register loads any saved poll, hooks a
 * per-tick countdown and adds the /vote, /feedback and /cobblemore commands. An operator creates a
 * poll, adds options and starts it. Starting clears the votes, writes a poll dialogue file into a
 * datapack folder, runs reload and arms a 40-tick countdown, after which the dialogue is opened
 * for each listed player. Each dialogue choice runs /vote N, which is stored per player UUID, and
 * closing the poll sends the tallied results to everyone. All shared state lives in the static
 * currentPoll and pendingBroadcast fields.
 */
package com.quasatro.cobblemore.community;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommunityManager {

    /**
     * Read and write failures for poll.json, feedback.json and the dialogue file are logged here
     * instead of thrown, so commands still finish.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("CobbleMore");
    /**
     * Used for both poll.json and feedback.json; pretty printing writes them indented over several
     * lines.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Stays null until a poll is created or loaded from poll.json; the handlers that read it check
     * for null first.
     */
    private static PollData currentPoll = null;
    /**
     * Tick countdown for the poll broadcast: -1 means idle, startPoll sets it to 40, and the
     * end-of-tick hook counts it down and fires broadcastPoll once when it reaches 0.
     */
    private static int pendingBroadcast = -1;

    /**
     * Serialized by Gson through its public fields; votes maps a player's UUID string to a 1-based
     * option number, so each player holds at most one vote.
     */
    public static class PollData {
        public String question = "";
        public List<String> options = new ArrayList<>();
        public Map<String, Integer> votes = new HashMap<>();
        public boolean active = false;
    }

    /**
     * One submission in feedback.json, which holds a JSON array of these in submission order.
     */
    public static class FeedbackEntry {
        public String player = "";
        public String uuid = "";
        public String message = "";
        public String timestamp = "";
    }

    /**
     * Opens the poll dialogue only while a poll is active and the player's UUID has no recorded
     * vote, so players who already voted are not prompted again.
     */
    public static void notifyPendingPoll(class_3222 player) {
        if (currentPoll == null || !currentPoll.active) return;
        if (currentPoll.votes.containsKey(player.method_5667().toString())) return;
        openDialogue(player.method_5682(), player, "cobblemore:poll");
    }

    public static void register() {
        // Loading runs before the commands exist, so a poll saved as active stays active after a
        // restart, with its votes intact.
        loadPoll();

        // Runs at the end of every server tick and does nothing while the counter is -1; for the
        // value 40 set by startPoll, it reaches 0 and broadcasts on the 40th tick after arming.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (pendingBroadcast > 0) {
                pendingBroadcast--;
                if (pendingBroadcast == 0) {
                    // Resetting to -1 before broadcasting means each start triggers only one
                    // broadcast.
                    pendingBroadcast = -1;
                    broadcastPoll(server);
                }
            }
        });

        // /vote takes an integer whose parser minimum is 1; /feedback on its own opens the
        // feedback dialogue, while /feedback followed by text stores that text directly.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("vote")
                    .then(class_2170.method_9244("option", IntegerArgumentType.integer(1))
                            .executes(CommunityManager::vote)));

            dispatcher.register(class_2170.method_9247("feedback")
                    .executes(context -> {
                        class_3222 player = context.getSource().method_9207();
                        openDialogue(context.getSource().method_9211(), player, "cobblemore:feedback");
                        return 1;
                    })
                    .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                            .executes(CommunityManager::submitFeedback)));

            // Both admin subtrees are gated by source.method_9259(2), while /vote and /feedback
            // carry no requirement.
            dispatcher.register(class_2170.method_9247("cobblemore")
                    .then(class_2170.method_9247("poll")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9247("create")
                                    .then(class_2170.method_9244("question", StringArgumentType.greedyString())
                                            .executes(CommunityManager::createPoll)))
                            .then(class_2170.method_9247("add")
                                    .then(class_2170.method_9244("option", StringArgumentType.greedyString())
                                            .executes(CommunityManager::addOption)))
                            .then(class_2170.method_9247("start")
                                    .executes(CommunityManager::startPoll))
                            .then(class_2170.method_9247("close")
                                    .executes(CommunityManager::closePoll))
                            .then(class_2170.method_9247("results")
                                    .executes(CommunityManager::showResults)))
                    .then(class_2170.method_9247("feedback")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9247("list")
                                    .executes(CommunityManager::listFeedback))
                            .then(class_2170.method_9247("clear")
                                    .executes(CommunityManager::clearFeedback))));
        });
    }

    private static int createPoll(CommandContext<class_2168> context) {
        String question = StringArgumentType.getString(context, "question");
        // Replaces any existing poll outright and discards its options and votes; the new poll
        // starts inactive with no options and is saved at once.
        currentPoll = new PollData();
        currentPoll.question = question;
        savePoll();

        context.getSource().method_9226(() ->
                class_2561.method_43470("[CobbleMore] Poll created: ")
                        .method_27692(class_124.field_1060)
                        .method_10852(class_2561.method_43470(question).method_27692(class_124.field_1068)), false);
        context.getSource().method_9226(() ->
                class_2561.method_43470("Add options with /cobblemore poll add <option>")
                        .method_27692(class_124.field_1080), false);
        return 1;
    }

    private static int addOption(CommandContext<class_2168> context) {
        if (currentPoll == null) {
            context.getSource().method_9213(class_2561.method_43470("No poll exists. Create one first with /cobblemore poll create"));
            return 0;
        }
        // Options are fixed once a poll is active, so the dialogue built at start and the range
        // /vote accepts keep matching the list.
        if (currentPoll.active) {
            context.getSource().method_9213(class_2561.method_43470("Can't add options to an active poll."));
            return 0;
        }
        String option = StringArgumentType.getString(context, "option");
        currentPoll.options.add(option);
        savePoll();

        // The reported number is the option's 1-based position, the same number players pass to
        // /vote; for example, the third option added is reported as Option 3.
        int num = currentPoll.options.size();
        context.getSource().method_9226(() ->
                class_2561.method_43470("[CobbleMore] Option " + num + " added: ")
                        .method_27692(class_124.field_1060)
                        .method_10852(class_2561.method_43470(option).method_27692(class_124.field_1068)), false);
        return 1;
    }

    private static int startPoll(CommandContext<class_2168> context) {
        // A poll must have at least one option before it can start, otherwise the dialogue would
        // offer no choices.
        if (currentPoll == null || currentPoll.options.isEmpty()) {
            context.getSource().method_9213(class_2561.method_43470("Create a poll and add options first."));
            return 0;
        }
        if (currentPoll.active) {
            context.getSource().method_9213(class_2561.method_43470("Poll is already active."));
            return 0;
        }
        currentPoll.active = true;
        // Votes are cleared on every start, so restarting a closed poll begins a fresh tally.
        currentPoll.votes.clear();
        savePoll();

        MinecraftServer server = context.getSource().method_9211();
        // The dialogue file is rewritten before the reload so that the reload reads the current
        // question and options from the datapack folder.
        generatePollDialogue();
        try {
            // Runs the reload command through the server's dispatcher; any failure is ignored and
            // the countdown is armed regardless.
            server.method_3734().method_9235().execute("reload", server.method_3739());
        } catch (Exception ignored) {}
        // Give the reload time to pick up the new dialogue before opening it for players
        pendingBroadcast = 40;

        context.getSource().method_9226(() ->
                class_2561.method_43470("[CobbleMore] Poll started. Broadcasting after reload...")
                        .method_27692(class_124.field_1060), true);
        return 1;
    }

    private static int closePoll(CommandContext<class_2168> context) {
        if (currentPoll == null || !currentPoll.active) {
            context.getSource().method_9213(class_2561.method_43470("No active poll."));
            return 0;
        }
        // Once the poll is inactive, /vote rejects new votes, while the stored votes remain in
        // poll.json for /cobblemore poll results.
        currentPoll.active = false;
        savePoll();

        MinecraftServer server = context.getSource().method_9211();
        // Results go to each player in the server.method_3760().method_14571() list at the moment
        // of closing.
        for (class_3222 player : server.method_3760().method_14571()) {
            sendResults(player);
        }

        context.getSource().method_9226(() ->
                class_2561.method_43470("[CobbleMore] Poll closed. Results broadcast.")
                        .method_27692(class_124.field_1060), true);
        return 1;
    }

    private static int showResults(CommandContext<class_2168> context) throws CommandSyntaxException {
        if (currentPoll == null) {
            context.getSource().method_9213(class_2561.method_43470("No poll exists."));
            return 0;
        }
        // Works whether the poll is active or closed; only a missing poll is refused, and only the
        // caller receives the results.
        class_3222 player = context.getSource().method_9207();
        sendResults(player);
        return 1;
    }

    private static int vote(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        if (currentPoll == null || !currentPoll.active) {
            context.getSource().method_9213(class_2561.method_43470("No active poll right now."));
            return 0;
        }
        int choice = IntegerArgumentType.getInteger(context, "option");
        // The parser already rejects values below 1, so this mainly bounds the upper end; with
        // three options, /vote 4 is refused with "Choose 1-3".
        if (choice < 1 || choice > currentPoll.options.size()) {
            context.getSource().method_9213(class_2561.method_43470("Invalid option. Choose 1-" + currentPoll.options.size()));
            return 0;
        }
        String uuid = player.method_5667().toString();
        // Reading the old value before put distinguishes a first vote from a changed one; put
        // replaces the entry, so a player counts once however often they vote.
        Integer previousVote = currentPoll.votes.get(uuid);
        currentPoll.votes.put(uuid, choice);
        savePoll();

        // Options are stored 0-based while votes are 1-based, hence choice - 1.
        String optionText = currentPoll.options.get(choice - 1);
        if (previousVote != null) {
            player.method_43496(
                    class_2561.method_43470("[CobbleMore] Vote changed to: ")
                            .method_27692(class_124.field_1065)
                            .method_10852(class_2561.method_43470(optionText).method_27692(class_124.field_1060)));
        } else {
            player.method_43496(
                    class_2561.method_43470("[CobbleMore] Voted for: ")
                            .method_27692(class_124.field_1065)
                            .method_10852(class_2561.method_43470(optionText).method_27692(class_124.field_1060)));
        }
        return 1;
    }

    private static int submitFeedback(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        String message = StringArgumentType.getString(context, "message");

        FeedbackEntry entry = new FeedbackEntry();
        entry.player = player.method_5477().getString();
        entry.uuid = player.method_5667().toString();
        entry.message = message;
        // The timestamp uses the server's local time and carries no zone information.
        entry.timestamp = java.time.LocalDateTime.now().format(
                java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

        // Each submission rewrites the whole feedback file with the new entry at the end.
        appendFeedback(entry);

        player.method_43496(class_2561.method_43470("[CobbleMore] Thank you for your feedback!")
                .method_27692(class_124.field_1060));
        return 1;
    }

    private static int listFeedback(CommandContext<class_2168> context) throws CommandSyntaxException {
        // The file is read fresh on each call, so clears and new submissions show up immediately.
        List<FeedbackEntry> entries = loadFeedback();
        class_3222 player = context.getSource().method_9207();

        if (entries.isEmpty()) {
            player.method_43496(class_2561.method_43470("[CobbleMore] No feedback submitted yet.")
                    .method_27692(class_124.field_1080));
            return 1;
        }

        player.method_43496(class_2561.method_43470("--- Feedback (" + entries.size() + " entries) ---")
                .method_27692(class_124.field_1065));

        // Shows only the newest ten entries; with 25 entries, start is 15 and indices 15 to 24 are
        // printed, while with ten or fewer, start stays 0.
        int start = Math.max(0, entries.size() - 10);
        for (int i = start; i < entries.size(); i++) {
            FeedbackEntry e = entries.get(i);
            player.method_43496(
                    class_2561.method_43470("[" + e.timestamp + "] ")
                            .method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43470(e.player + ": ")
                                    .method_27692(class_124.field_1075))
                            .method_10852(class_2561.method_43470(e.message)
                                    .method_27692(class_124.field_1068)));
        }
        // The footer appears only when older entries were skipped.
        if (start > 0) {
            player.method_43496(
                    class_2561.method_43470("(showing last 10 of " + entries.size() + ")")
                            .method_27692(class_124.field_1080));
        }
        return 1;
    }

    private static int clearFeedback(CommandContext<class_2168> context) {
        Path path = configDir().resolve("feedback.json");
        try {
            // Deleting the file is enough to clear the feedback, because loadFeedback treats a
            // missing file as an empty list; an IOException here is ignored.
            Files.deleteIfExists(path);
        } catch (IOException ignored) {}

        context.getSource().method_9226(() ->
                        class_2561.method_43470("[CobbleMore] Feedback cleared.")
                                .method_27692(class_124.field_1060), true);
        return 1;
    }

    private static void broadcastPoll(MinecraftServer server) {
        // Rebuilds the dialogue from the current poll again before opening it for each listed
        // player.
        generatePollDialogue();
        for (class_3222 player : server.method_3760().method_14571()) {
            openDialogue(server, player, "cobblemore:poll");
        }
    }

    private static void openDialogue(MinecraftServer server, class_3222 player, String dialogueId) {
        try {
            // Runs the command text "opendialogue <id> <player name>" through the server's
            // dispatcher with method_3739 as the source; exceptions are swallowed, so one failed
            // open does not stop a loop over players.
            server.method_3734().method_9235().execute(
                    "opendialogue " + dialogueId + " " + player.method_5477().getString(),
                    server.method_3739());
        } catch (Exception ignored) {}
    }

    private static void generatePollDialogue() {
        // Builds the dialogue JSON by hand: one speaker and one page, with the question as its
        // line and one vertical choice per poll option.
        if (currentPoll == null) return;

        StringBuilder json = new StringBuilder();
        json.append("{\n");
        json.append("  \"speakers\": {\n");
        json.append("    \"guide\": {\n");
        json.append("      \"name\": \"CobbleMore Guide\",\n");
        json.append("      \"face\": {\n");
        json.append("        \"type\": \"artificial\",\n");
        json.append("        \"modelType\": \"pokemon\",\n");
        json.append("        \"identifier\": \"cobblemon:rotom\",\n");
        json.append("        \"isLeftSide\": false,\n");
        json.append("        \"aspects\": []\n");
        json.append("      }\n");
        json.append("    }\n");
        json.append("  },\n");
        json.append("  \"pages\": [\n");
        json.append("    {\n");
        json.append("      \"id\": \"poll\",\n");
        json.append("      \"speaker\": \"guide\",\n");
        json.append("      \"lines\": [\"").append(escapeJson(currentPoll.question)).append("\"],\n");
        json.append("      \"input\": {\n");
        json.append("        \"type\": \"option\",\n");
        json.append("        \"vertical\": true,\n");
        json.append("        \"options\": [\n");

        // Each option's value and /vote argument is i + 1, matching the 1-based numbers vote
        // expects; its actions run the vote and then close the dialogue.
        for (int i = 0; i < currentPoll.options.size(); i++) {
            json.append("          {\"text\": \"").append(escapeJson(currentPoll.options.get(i)));
            json.append("\", \"value\": \"").append(i + 1);
            json.append("\", \"action\": [\"q.player.run_command('/vote ").append(i + 1).append("');\", \"q.dialogue.close();\"]}");
            // A comma follows every option except the last, which keeps the array valid JSON; with
            // no options, the array is empty.
            if (i < currentPoll.options.size() - 1) json.append(",");
            json.append("\n");
        }

        json.append("        ]\n");
        json.append("      }\n");
        json.append("    }\n");
        json.append("  ]\n");
        json.append("}");

        // The file goes under the game directory's datapacks/cobblemore-overrides folder, and its
        // data/cobblemore/dialogues/poll.json path lines up with the id cobblemore:poll passed to
        // openDialogue.
        Path dialoguePath = FabricLoader.getInstance().getGameDir()
                .resolve("datapacks/cobblemore-overrides/data/cobblemore/dialogues/poll.json");
        try {
            Files.createDirectories(dialoguePath.getParent());
            Files.writeString(dialoguePath, json.toString());
        } catch (IOException e) {
            // A write failure is only logged; callers go on to reload or open the dialogue
            // regardless.
            LOGGER.error("Failed to write poll dialogue", e);
        }
    }

    private static String escapeJson(String s) {
        // Backslashes are doubled first so the backslashes added in front of quotes are not
        // doubled again; for example, Pick "A" becomes Pick \"A\".
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
    }

    private static void sendResults(class_3222 player) {
        if (currentPoll == null) return;

        // Counts are indexed by option position, and stored choices outside 1 to the option count
        // are skipped.
        int[] counts = new int[currentPoll.options.size()];
        for (int choice : currentPoll.votes.values()) {
            if (choice >= 1 && choice <= counts.length) {
                counts[choice - 1]++;
            }
        }
        int totalVotes = currentPoll.votes.size();

        player.method_43496(class_2561.method_43470("--- Poll Results ---").method_27692(class_124.field_1065));
        player.method_43496(class_2561.method_43470(currentPoll.question).method_27692(class_124.field_1054));

        for (int i = 0; i < currentPoll.options.size(); i++) {
            int count = counts[i];
            // Integer division truncates the percentage, and the bar has one mark per 5% with a
            // minimum of one; for example, 2 of 3 votes gives 66% and 13 marks, while an option
            // with no votes still shows one mark.
            int pct = totalVotes > 0 ? (count * 100 / totalVotes) : 0;
            String bar = "|".repeat(Math.max(1, pct / 5));
            player.method_43496(
                    class_2561.method_43470("  " + currentPoll.options.get(i) + " ")
                            .method_27692(class_124.field_1068)
                            .method_10852(class_2561.method_43470(bar + " ").method_27692(class_124.field_1060))
                            .method_10852(class_2561.method_43470(count + " (" + pct + "%)").method_27692(class_124.field_1080)));
        }

        player.method_43496(class_2561.method_43470("Total votes: " + totalVotes).method_27692(class_124.field_1080));
    }

    private static Path configDir() {
        // All persisted files live in a cobblemore subfolder of the Fabric config directory.
        return FabricLoader.getInstance().getConfigDir().resolve("cobblemore");
    }

    /**
     * Overwrites poll.json with the whole current poll after every change, creating the directory
     * first if it does not exist yet.
     */
    private static void savePoll() {
        try {
            Files.createDirectories(configDir());
            try (Writer writer = Files.newBufferedWriter(configDir().resolve("poll.json"))) {
                GSON.toJson(currentPoll, writer);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to save poll", e);
        }
    }

    private static void loadPoll() {
        Path path = configDir().resolve("poll.json");
        // With no saved file, currentPoll stays null until an operator creates a poll.
        if (!Files.exists(path)) return;
        try (Reader reader = Files.newBufferedReader(path)) {
            // The loaded poll becomes the in-memory poll, including its active flag and votes.
            currentPoll = GSON.fromJson(reader, PollData.class);
        } catch (IOException e) {
            LOGGER.error("Failed to load poll", e);
        }
    }

    private static void appendFeedback(FeedbackEntry entry) {
        // Read-modify-write: the existing list is loaded, the entry appended and the full array
        // written back.
        List<FeedbackEntry> entries = loadFeedback();
        entries.add(entry);
        try {
            Files.createDirectories(configDir());
            try (Writer writer = Files.newBufferedWriter(configDir().resolve("feedback.json"))) {
                GSON.toJson(entries, writer);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to save feedback", e);
        }
    }

    private static List<FeedbackEntry> loadFeedback() {
        Path path = configDir().resolve("feedback.json");
        // A missing file, a null parse result or a read error each yield a new empty list, so
        // callers such as appendFeedback can add to the result.
        if (!Files.exists(path)) return new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(path)) {
            List<FeedbackEntry> list = GSON.fromJson(reader,
                    new TypeToken<List<FeedbackEntry>>() {}.getType());
            return list != null ? list : new ArrayList<>();
        } catch (IOException e) {
            LOGGER.error("Failed to load feedback", e);
            return new ArrayList<>();
        }
    }
}
