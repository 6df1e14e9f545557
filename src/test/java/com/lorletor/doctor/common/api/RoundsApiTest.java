/*
 * Checks that a round feedback sent through RoundsApi with no callback is written onto the stored
 * round, so the test polls the round instead of waiting for an answer.
 */
package com.lorletor.doctor.common.api;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.StaffSession;

import org.json.JSONObject;
import org.junit.Test;

import standin.WardRoundService;

import static org.junit.Assert.assertEquals;

public class RoundsApiTest extends AppTestBase {

    /** The chat's answer card sends it with no callback. */
    @Test
    public void aPatientsFeedbackOnARoundIsStored() throws Exception {
        StaffSession.signIn(server.store, "100001");
        JSONObject round = WardRoundService.of(server.store).rounds.get(3);
        RoundsApi.feedBackPatientRounds(null, 3001, 5004, 2);
        // Nothing signals when the request is done, so the test waits until the stored round gains
        // a replyStatus before it reads it.
        waitFor(() -> round.has("replyStatus"));
        assertEquals(2, round.getInt("replyStatus"));
        assertEquals(0, round.getInt("feedBackType"));
    }
}
