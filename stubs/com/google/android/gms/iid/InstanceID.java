// Stand-in for the push service's registration (Google's cloud messaging), which can't be had
// here. Its token is computed from the sender id, the scope and an id of this installation that
// it creates once and keeps; no server is asked.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class InstanceID
{
	private final String mId;

	private InstanceID(String id)
	{
		mId = id;
	}

	public static InstanceID getInstance(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
		String id = preferences.getString("id", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			preferences.edit().putString("id", id).commit();
		}
		return new InstanceID(id);
	}

	public String getToken(String authorizedEntity, String scope)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((mId + "|" + authorizedEntity + "|" + scope).getBytes(StandardCharsets.UTF_8));
			StringBuilder token = new StringBuilder(mId).append(':');
			for (byte b : digest)
			{
				token.append(String.format("%02x", b));
			}
			return token.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
