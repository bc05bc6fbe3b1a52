package sk.minotra.text;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * The texts of one language, read from a UTF-8 resource with one KEY=text line each; \n in a text
 * stands for a line break.
 */
public final class StringTable {

	private Hashtable table = new Hashtable();

	public StringTable(MIDlet midlet, String path) {
		try {
			InputStream in = midlet.getClass().getResourceAsStream(path);
			Reader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			while ((c = reader.read()) != -1) {
				if (c == '\n') {
					add(line.toString());
					line.setLength(0);
				} else if (c != '\r' && c != 0xFEFF) {
					line.append((char) c);
				}
			}
			add(line.toString());
			reader.close();
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + path + ": " + e);
		}
	}

	private void add(String line) {
		int split = line.indexOf('=');
		if (split > 0) {
			StringBuffer text = new StringBuffer(line.substring(split + 1));
			for (int i = text.length() - 2; i >= 0; i--) {
				if (text.charAt(i) == '\\' && text.charAt(i + 1) == 'n') {
					text.deleteCharAt(i + 1);
					text.setCharAt(i, '\n');
				}
			}
			table.put(line.substring(0, split).trim(), text.toString());
		}
	}

	/**
	 * The text for key, or null when the table has none.
	 */
	public String get(String key) {
		return (String) table.get(key);
	}
}
