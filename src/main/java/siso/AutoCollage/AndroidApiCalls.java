/*
 * Fills the Collage's orientation list with one rotation in degrees per input path, matched by
 * index. init looks the paths up in the media DB and keeps its cursor open until closeDb is
 * called. initWithoutMediaDB reads each file's EXIF tag instead. Both write with set, so the
 * orientation list must already hold one entry per input, and an input with no answer gets 0.
 */
package siso.AutoCollage;

import android.database.Cursor;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * What the engine asks of Android for one Collage: before a collage is made, the orientation of
 * each input image, from the media DB (init) or from the files' EXIF (initWithoutMediaDB), goes
 * into the Collage's orientation list, index by index with its input list.
 */
public class AndroidApiCalls
{
	Collage m_Collage;
	private Cursor m_Cursor;

	public AndroidApiCalls(Collage collage)
	{
		m_Collage = collage;
	}

	/** Opens the media DB rows of the input images; false when the DB can't be read. */
	public boolean init()
	{
		ArrayList<String> files = m_Collage.m_szInputFileList;
		// Closing first also leaves m_Cursor null, so a failed query below returns false instead
		// of reusing an earlier cursor.
		closeDb();
		StringBuilder selection = new StringBuilder(MediaStore.Images.Media.DATA + " IN (");
		// There is one placeholder per path, and the paths are bound as arguments: three inputs
		// give "IN (?,?,?)".
		for (int i = 0; i < files.size(); i++)
			selection.append(i == 0 ? "?" : ",?");
		selection.append(")");
		try
		{
			m_Cursor = m_Collage.context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION },
					selection.toString(), files.toArray(new String[files.size()]), null);
		}
		catch (RuntimeException e)
		{
			Log.e(Collage.TAG, "media DB query failed: " + e);
		}
		if (m_Cursor == null)
			return false;
		for (int i = 0; i < files.size(); i++)
		{
			int orientation = 0;
			// The cursor is rewound before each scan, because the previous input's scan left it at
			// its match or past the end.
			m_Cursor.moveToPosition(-1);
			while (m_Cursor.moveToNext())
			{
				if (files.get(i).equals(m_Cursor.getString(0)))
				{
					orientation = m_Cursor.getInt(1);
					break;
				}
			}
			m_Collage.m_szOrientInfo.set(i, orientation);
		}
		return true;
	}

	/** Reads each input image's orientation from its EXIF; an unreadable file counts as 0. */
	public boolean initWithoutMediaDB()
	{
		ArrayList<String> files = m_Collage.m_szInputFileList;
		for (int i = 0; i < files.size(); i++)
		{
			int orientation = 0;
			try
			{
				// Only the three rotation values map to degrees; any other value, including the
				// default 0 for a missing tag, leaves 0.
				switch (new ExifInterface(files.get(i)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
				{
					case ExifInterface.ORIENTATION_ROTATE_90:
						orientation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						orientation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						orientation = 270;
						break;
				}
			}
			catch (IOException e)
			{
				Log.e(Collage.TAG, "no EXIF in " + files.get(i));
			}
			m_Collage.m_szOrientInfo.set(i, orientation);
		}
		return true;
	}

	public void closeDb()
	{
		if (m_Cursor != null)
		{
			m_Cursor.close();
			m_Cursor = null;
		}
	}
}
