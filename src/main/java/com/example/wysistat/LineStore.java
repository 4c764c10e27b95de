/*
 * Reads a private app file as UTF-8 lines and replaces it whole with new text. A missing file
 * reads as an empty list, and other I/O failures are only printed, never thrown, so readLines may
 * return the lines read before the error.
 */
package com.example.wysistat;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A private app file read as lines and rewritten whole: the stock of unsent hits, or the cookie.
 */
final class LineStore
{
	/**
	 * Name of the file inside the app's private files directory, fixed at construction.
	 */
	String fileName;

	LineStore()
	{
		this("stock.txt");
	}

	LineStore(String fileName)
	{
		this.fileName = fileName;
	}

	/** The file's lines, none when it does not exist yet. */
	List<String> readLines(Context context)
	{
		List<String> lines = new ArrayList<String>();
		try
		{
			BufferedReader input = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
			try
			{
				// readLine drops line ends, so a file holding "a\nb\n" reads back as two lines.
				for (String line; (line = input.readLine()) != null;)
				{
					lines.add(line);
				}
			}
			finally
			{
				input.close();
			}
		}
		catch (FileNotFoundException e)
		{
			// nothing stored yet
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return lines;
	}

	/** Replaces the whole file with the given text. */
	void write(Context context, String text)
	{
		try
		{
			// Without MODE_APPEND an existing file is truncated, so callers pass all lines in one
			// call.
			OutputStreamWriter output = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
			output.write(text);
			output.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
