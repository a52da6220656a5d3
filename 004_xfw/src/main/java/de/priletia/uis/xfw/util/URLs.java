package de.priletia.uis.xfw.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Optional;

public class URLs {
    private URLs() {
    }

    /**
     * Constructs a URL by parsing the given spec.
     * Handles special characters and <b>RFC 2396</b> compliancy, as described in {@link URIs#createURI(String)}
     * 
     * @param spec
     *            The string to be parsed into a URL
     * 
     * @throws MalformedURLException
     *             If the spec cannot be parsed into a URI, or an unknown protocol is found
     * 
     * @see URIs#createURI(String)
     * @see URL#URL(String)
     */
    @Deprecated
    public static URL createURL(String spec) throws MalformedURLException {
	// Going through createURI quotes illegal characters before toURL. The URISyntaxException is
	// rethrown as MalformedURLException to keep the URL-style signature. A spec without a scheme
	// is not absolute, and toURL rejects it with IllegalArgumentException.
	try {
	    return URIs.createURI(spec).toURL();
	} catch (URISyntaxException exc) {
	    throw new MalformedURLException(exc.getMessage());
	}
    }

    /**
     * Creates an URL by parsing the given spec within a specified context.
     * Handle special characters and increase <b>RFC 2396</b> compliancy, as described in {@link URIs#createURI(String)}
     * 
     * @param context
     *            The context in which to resolve the specification
     * @param spec
     *            The string to be parsed into a URL
     * @throws MalformedURLException
     *             If the context or the spec cannot be parsed into a URI, or an unknown protocol is found
     * 
     * @see URIs#createURI(String)
     * @see URL#URL(URL, String)
     */
    @Deprecated
    public static URL createURL(URL context, String spec) throws MalformedURLException {
	try {
	    // Context and spec both pass through createURI, so spec is resolved against the quoted
	    // context by URI rules. A null context throws NullPointerException.
	    return URIs.createURI(context.toString()).resolve(URIs.createURI(spec)).toURL();
	} catch (URISyntaxException exc) {
	    throw new MalformedURLException(exc.getMessage());
	}
    }

    /**
     * Creates a URL from a file via {@link File#toURI()}, i.e. without an authority part.
     * 
     * @param file
     * @return new URL of the file
     * @throws MalformedURLException
     * @see File#toURI()
     * @see URL#getFile()
     */
    @Deprecated
    public static URL createURLnoAuthority(File file) throws MalformedURLException {
	// File.toURI yields the form file:/path without the // authority marker.
	return file.toURI().toURL();
    }

    /**
     * Creates an URL from a file with the default file system provider.
     * @param file the input file
     * @return the converted and <b>RFC 2396</b> conform filepath URL
     * @see Path#toUri()
     * @see File#toURI()
     */
    public static URL createURL(File file) throws MalformedURLException {
	return URIs.createURI(file).toURL();
    }

    public static URL createURL(Path path) throws MalformedURLException {
	return path.toUri().toURL();
    }

    /**
     * Transform the URL to a file. If it is no file or transformation fails the
     * Optional is empty.
     *
     * @see URIs#createURI(String)
     * @see URIs#toFile(URI)
     * @param url
     * @return File or empty Optional
     */
    public static Optional<File> toFile(URL url) {
	try {
	    // The round trip through the string and createURI lets a URL with unquoted characters such
	    // as spaces still convert. Any exception gives an empty Optional.
	    return url == null ? Optional.empty() : URIs.toFile(URIs.createURI(url.toString()));
	} catch (Exception exc) {
	    return Optional.empty();
	}
    }

    /**
     * Transform the URL to a file. If it is no file or transformation fails the
     * Optional is empty.
     *
     * @see URIs#createURI(String)
     * @see URIs#toFilePath(URI)
     * @param url
     * @return Path or empty Optional
     */
    public static Optional<Path> toFilePath(URL url) {
	try {
	    return url == null ? Optional.empty() : URIs.toFilePath(URIs.createURI(url.toString()));
	} catch (Exception exc) {
	    return Optional.empty();
	}
    }

}
