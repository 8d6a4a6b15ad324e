/*
 * Submits twelve feedback entries as one opped player, then checks the dialogue shown by a bare
 * /feedback, the capped listing and clearing.
 */
package com.quasatro.cobblemore;

import static com.quasatro.cobblemore.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class FeedbackTest {
    @Test
    void feedbackIsSavedListedNewestTenFirstAndCleared() throws Exception {
        start();
        run("join Ash", "op Ash");
        assertEquals(List.of("[Ash] (dialogue cobblemore:feedback) We would love to hear from you!",
            "[Ash] (dialogue cobblemore:feedback) Type /feedback followed by your message to send it to the staff."), run("Ash: feedback"));
        assertEquals(List.of("[Ash] [CobbleMore] No feedback submitted yet."), run("Ash: cobblemore feedback list"));
        assertEquals(List.of("[Ash] [CobbleMore] Thank you for your feedback!"), run("Ash: feedback More legendaries please"));
        // Notes 2 to 11 add ten entries, making twelve with the first and the last.
        for (int i = 2; i <= 11; i++) run("Ash: feedback note " + i);
        run("Ash: feedback Why is the gym so hard?");

        List<String> list = run("Ash: cobblemore feedback list");
        // The twelve lines are a header, the ten newest entries and a footer, so the first entry
        // and note 2, the two oldest, are left out.
        assertEquals(12, list.size());
        assertEquals("[Ash] --- Feedback (12 entries) ---", list.get(0));
        // Entries show oldest first, so index 1 is note 3. Each carries a date and time stamp, so
        // only its shape is matched.
        assertTrue(list.get(1).matches("\\[Ash] \\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] Ash: note 3"), list.get(1));
        assertTrue(list.get(10).endsWith("] Ash: Why is the gym so hard?"), list.get(10));
        assertEquals("[Ash] (showing last 10 of 12)", list.get(11));
        assertEquals(List.of("[Ash] [CobbleMore] Feedback cleared.", "[Ash] [CobbleMore] No feedback submitted yet."),
            run("Ash: cobblemore feedback clear", "Ash: cobblemore feedback list"));
    }
}
