package de.priletia.uis.xfw.util;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Optional;

public class URIs {

    private URIs() {
    }

    /**
     * Create a new URI instance.
     * If given string contains illegal characters, they will be "quoted" when str was not <b>RFC 2396</b> conform.
     *
     * @param str
     *            given string
     * @return URI
     * @throws URISyntaxException
     *             if the string cannot be converted even after quoting
     */
    public static URI createURI(final String str) throws URISyntaxException {
	// A strict parse comes first. Only on failure is the string split and rebuilt with the
	// three-argument constructor, which quotes illegal characters. Example: "file:/a b#x" becomes
	// scheme "file", part "/a b" and fragment "x", giving "file:/a%20b#x".
	try {
	    return new java.net.URI(str);
	} catch (final URISyntaxException use) {
	    // partition the string in three pieces and quote non-<b>RFC 2396</b> conform parts
	    final int p = str.indexOf(':');
	    final String scheme = p < 0 ? null : str.substring(0, p);
	    final String tmp = p < 0 ? str : str.substring(p + 1);

	    final int p1 = tmp.lastIndexOf('#');
	    final String ssp = p1 < 0 ? tmp : tmp.substring(0, p1);
	    final String fragment = p1 < 0 ? null : tmp.substring(p1 + 1);

	    return new URI(scheme, ssp, fragment);
	}
    }

    /**
     * Creates a URI for a filesystem file. The file is converted to a URI
     * using the default file system provider which makes the URI {@code RFC 2396} conform.
     * If the file has no valid path, {@link File#toURI()} is used instead.
     *
     * @see File#toURI()
     * @see Path#toUri()
     * @param file
     *            a nonnull parameter
     * @return the URI representation of the file
     */
    public static URI createURI(File file) {
	// Path.toUri gives an absolute URI; a path string the default file system rejects falls back
	// to File.toURI.
	try {
	    return file.toPath().toUri();
	} catch (InvalidPathException exc) {
	    return file.toURI();
	}
    }

    /**
     * Transform the URI to a file. If it is no file or transformation fails the
     * Optional is empty.
     *
     * @see Path#of(URI)
     * @param uri
     * @return File or empty Optional
     */
    public static Optional<File> toFile(URI uri) {
	// Only the file scheme qualifies, in any letter case. A null URI, another scheme or any
	// failure of Path.of, such as a file URI with a query, yields an empty Optional.
	if (uri != null && "file".equalsIgnoreCase(uri.getScheme())) {
	    try {
		return Optional.of(Path.of(uri).toFile());
	    } catch (Exception exc) {
		return Optional.empty();
	    }
	}
	return Optional.empty();
    }

    /**
     * Transform the URI to a file. If it is no file or transformation fails the
     * Optional is empty.
     *
     * @see Path#of(URI)
     * @param uri
     * @return Path or empty Optional
     */
    public static Optional<Path> toFilePath(URI uri) {
	if (uri != null && "file".equalsIgnoreCase(uri.getScheme())) {
	    try {
		return Optional.of(Path.of(uri));
	    } catch (Exception exc) {
		return Optional.empty();
	    }
	}
	return Optional.empty();
    }

}
