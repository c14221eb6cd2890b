package com.pelneren.tytraffic.util;

import android.content.Context;
import android.util.Log;

import com.ixvelor.helper.BaseFileHelper;
import com.ixvelor.intnet.Parameters;
import com.ixvelor.webservice.WebService4AdPicture;
import com.ixvelor.webservice.parser.JsonParser4AdPicture;
import com.pelneren.tytraffic.activity.HangZhouTong;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the ad pictures into <root>/AdPicture/, one file a picture named by its ImageId; the
 * player shows the first file there.
 */
public class AdPictureGetFromNet {

	Context context;

	public AdPictureGetFromNet(Context context) {
		this.context = context;
	}

	/**
	 * Blocks while it downloads: the caller runs it off the UI thread. A picture that fails to
	 * download is skipped.
	 */
	public void getAdPictureByAsy() {
		// An IOException from the service leaves pictures null, and then nothing is fetched.
		List<AdPicture> pictures = null;
		try {
			WebService4AdPicture webService = new WebService4AdPicture(new ArrayList<Parameters>(),
					HangZhouTong.SERVICE_AD_PICTURE, context);
			pictures = webService.parserTagsToListFromService(new JsonParser4AdPicture());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (pictures == null) {
			return;
		}
		BaseFileHelper helper = BaseFileHelper.getInstance(true, context);
		for (AdPicture picture : pictures) {
			try {
				// Each picture gets its own connection, closed in the finally below even when
				// saving fails.
				HttpURLConnection con = (HttpURLConnection) new URL(picture.getUrl()).openConnection();
				InputStream in = con.getInputStream();
				try {
					helper.create(in, "AdPicture", picture.getImageId(), false);
				} finally {
					in.close();
					con.disconnect();
				}
			} catch (IOException e) {
				// A failed picture is only logged, so the rest still download.
				Log.w("TYTRAFFIC", "ad picture " + picture.getUrl() + " not saved: " + e);
			}
		}
	}
}
