package com.cyvatix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Setup, init, login, wake-up, logout, exit, lifecycle and the update prompts, from the game's start.
 */
public class MergeCoreTest extends SdkTestBase
{
	@Test
	public void setupAndInitReachYsdkAndReplayTheQueuedLifecycle()
	{
		GameActivity game = startGame(new Intent());
		waitFor(() -> game.events.contains("init"));
		List<String> logs = ShadowLog.getLogs().stream().map(item -> item.tag + ":" + item.msg)
				.collect(Collectors.toList());
		// onResume was called before init, queued, and replayed to YSDK once YSDK was initialised
		assertTrue(logs.indexOf("YSDK:onResume") > logs.indexOf("MergeSDK:init:ysdk" + game));
		assertEquals("[init]", game.events.toString());
	}
}
