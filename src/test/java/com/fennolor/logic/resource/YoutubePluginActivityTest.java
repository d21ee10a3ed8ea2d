package com.fennolor.logic.resource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubePluginActivityTest {

	@Test
	public void thePlayerLoadsTheVideosEmbedPage() {
		Intent intent = new Intent(null, Uri.parse("ytv://VoiceFXdemo"), Host.app(), YoutubePluginActivity.class);
		YoutubePluginActivity player = Robolectric.buildActivity(YoutubePluginActivity.class, intent).setup().get();
		// 3 is the id under which the activity's view is found, cast here to WebView.
		WebView view = (WebView) player.findViewById(3);
		assertEquals("http://www.youtube.com/embed/VoiceFXdemo", shadowOf(view).getLastLoadedUrl());
	}
}
