/*
 * Reads records through DataScannerInputDataFormat from a fixed-width scanner and from a regex
 * scanner, and compares their printed form with the expected values.
 */
package ixrevel.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataScannerInputDataFormatTest {

	/**
	 * Calls read until it returns null.
	 */
	static List<DataObject> readAll(final InputDataFormat input) throws IOException {
		final List<DataObject> records = new ArrayList<>();
		for (DataObject dob; (dob = input.read()) != null;) {
			records.add(dob);
		}
		return records;
	}

	@Test
	void fixedWidthLinesArePaddedAndTrimmedAndPositionCountsCharacters() throws IOException {
		// Mixed line ends; the short line "de" gives an empty second field, and " 9" is trimmed to
		// "9".
		final String text = "abc12\r\nde\nxyz 9";
		final FixedWidthDataScanner scanner = new FixedWidthDataScanner(new StringReader(text));
		scanner.setWidth(new int[] { 3, 2 });
		// The context function answers null for every name.
		final InputDataFormat input = new DataScannerInputDataFormat(name -> null, scanner);
		assertEquals("[[abc, 12], [de, ], [xyz, 9]]", readAll(input).toString());
		// The position counts every character, including the \r of the first line end.
		assertEquals(text.length(), input.position());
	}

	@Test
	void regexMatchesAreRecordsAndGroupsTheirValues() throws IOException {
		final RegexDataScanner scanner = new RegexDataScanner("a=1;b;c=3");
		// Each match is one record and its groups are the values; for "b" the optional second
		// group is absent and becomes an empty value.
		scanner.setRegex("(\\w)(?:=(\\d))?");
		assertEquals("[[a, 1], [b, ], [c, 3]]", readAll(new DataScannerInputDataFormat(name -> null, scanner)).toString());
	}
}
