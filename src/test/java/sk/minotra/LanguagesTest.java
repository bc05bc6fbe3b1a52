/*
 * Starts the emulator so App.midlet exists, then checks that each of four translations gives a
 * value for every English key, where a key is the text before the first '=' on each line of the
 * English file.
 */
package sk.minotra;

import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

import sk.minotra.text.StringTable;

public class LanguagesTest {

	@Test
	public void everyLanguageHoldsEveryEnglishKey() throws Exception {
		Emulator.start();
		String[] languages = {"de", "es", "fr", "pt"};
		for (int i = 0; i < languages.length; i++) {
			StringTable table = new StringTable(App.midlet, "/lang/" + languages[i] + "/g.csr");
			BufferedReader english = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/lang/en/g.csr"), "UTF-8"));
			for (String line = english.readLine(); line != null; line = english.readLine()) {
				// A line with no '=' makes indexOf return -1, so substring throws and the test
				// fails.
				String key = line.substring(0, line.indexOf('='));
				assertNotNull(languages[i] + " " + key, table.get(key));
			}
		}
	}
}
