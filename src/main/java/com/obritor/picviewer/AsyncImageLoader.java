package com.obritor.picviewer;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures on a thread of their own, reporting the share read so far (0 to 1) and the
 * decoded picture to the listener, from that thread. The url is handed back as the listener's
 * object. A picture that can't be read or decoded reports no completion.
 */
public class AsyncImageLoader
{
	public interface loadstatusListener
	{
		void loadProgress(float rate, Object ob);

		void loadComplete(BitmapDrawable d, Object ob);
	}

	public void loadPic(final String url, final loadstatusListener listener)
	{
		new Thread("AsyncImageLoader")
		{
			@Override
			public void run()
			{
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					try
					{
						while ((n = in.read(buffer)) > 0)
						{
							out.write(buffer, 0, n);
							if (total > 0)
								listener.loadProgress((float) out.size() / total, url);
						}
					}
					finally
					{
						in.close();
						conn.disconnect();
					}
					byte[] data = out.toByteArray();
					android.graphics.Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null)
						listener.loadComplete(new BitmapDrawable(bitmap), url);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
}
