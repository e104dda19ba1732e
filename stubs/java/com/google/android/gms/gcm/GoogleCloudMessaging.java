// Stand-in for Google Cloud Messaging (push service, not rebuilt): register hands out a new
// registration id; getMessageType reads the received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/**
	 * Makes a fresh random id on each call and ignores the sender ids, whereas the library
	 * registers with the GCM servers.
	 */
	public String register(String... senderIds) throws IOException {
		return "regid-" + UUID.randomUUID();
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : "gcm";
	}
}
