/*
 * Read-only HTML view that loads a page from a byte array against a base URI. The custom editor
 * kit is installed at the first load; it builds documents and images synchronously, so the content
 * is complete when load returns. The bytes are decoded with the "charset" client property or the
 * platform default. If the page declares another charset, the parser throws
 * ChangedCharSetException and the bytes are read once more with that directive ignored. After
 * that, linked stylesheets are fetched and their rules are added to the document's style sheet.
 */
package de.priletia.uis.xfw.gui;

import de.priletia.uis.xfw.util.Closer;
import de.priletia.uis.xfw.util.URIs;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTMLEditorPane extends JEditorPane
{
   private static final long serialVersionUID = 6484865881240203974L;

   private static final Logger logger = LoggerFactory.getLogger(HTMLEditorPane.class);

   private MyHTMLEditorKit mEditorKit;

   public HTMLEditorPane()
   {
      this(false);
   }

   /**
    * Konstruktor. Die Anzeige ist stets nicht editierbar.
    *
    * @param pTextfeld wird nicht ausgewertet
    */
   public HTMLEditorPane(boolean pTextfeld)
   {
      // No editor kit is set here; ensureInit installs it on the first load.
      setEditable(false);
   }

   private void ensureInit()
   {
      // The kit is created and set only once, on the first load.
      if (mEditorKit == null)
      {
	 mEditorKit = new MyHTMLEditorKit();
	 setEditorKit(mEditorKit);
      }	
   }
   
   public void load (byte[] bytes, URI base) throws IOException
   {
      ensureInit();
      load(this, base, bytes);
   }

   /**
    * Lädt den HTML-Text aus den Bytes in ein neues Dokument und lädt
    * anschliessend die verlinkten Stylesheets nach.
    *
    * @param pane Die Anzeige
    * @param baseURI Basis fuer relative Verweise
    * @param b Der HTML-Text
    */
   private static void load(JEditorPane pane, URI baseURI, byte[] b) throws IOException
   {
      logger.trace("ContentType: {}", pane.getContentType());
      InputStream in = new ByteArrayInputStream(b);
      HTMLDocument doc = (HTMLDocument)pane.getEditorKit().createDefaultDocument();
      // baseURI must be absolute, or toURL throws IllegalArgumentException. The base also resolves
      // relative references inside the page.
      doc.setBase(baseURI.toURL());

      // determine charset
      String charset = (String)pane.getClientProperty ("charset");
      // The client property survives between loads, so a charset found once is used for later
      // loads too.
      if (charset == null) charset	= Charset.defaultCharset ().name ();
      
      try
      {
	 try (Reader r = new InputStreamReader (in, charset))
	 {
	    pane.getEditorKit().read(r, doc, 0);
	 }
	 // The new document replaces the shown one only after it was read without error.
	 pane.setDocument(doc);
      }
      catch (BadLocationException e)
      {
	 throw new IOException(e.getMessage());
     }
     catch (ChangedCharSetException e)
     {
	 // ermittle Zeichensatz
	 String charSetSpec = e.getCharSetSpec();
	 // If the exception reports a bare charset name, it is kept in the client property; otherwise
	 // the whole spec is set as the content type.
	 if (e.keyEqualsCharSet())
	     pane.putClientProperty("charset", charSetSpec);
	 else
	     pane.setContentType (charSetSpec);

	 in.close ();
	 // Lade nochmals mit passendem Zeichensatz
	 try
	 {
	     // Clears whatever the first attempt put in the document; a BadLocationException here is
	     // ignored.
	     doc.remove(0, doc.getLength());
	 }
	 catch (BadLocationException bad)
	 {
	 }

	 // Tells the HTML parser to ignore the meta charset, so the second read cannot throw
	 // ChangedCharSetException again.
	 doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
	 in	= new ByteArrayInputStream(b);
	 // JEditorPane.read reads into this HTMLDocument and installs it in the pane.
	 pane.read(in, doc);
     }
     finally
     {
        // Closes whichever stream is current, the first one or its replacement.
        Closer.close(in);
     }

     // Zeichensatz fuer das Nachladen der Stylesheets
     charset	= (String)pane.getClientProperty ("charset");

     // CSS nach laden!
     reloadCSS(doc, baseURI, charset == null ? Charset.defaultCharset() : Charset.forName(charset));
   }
   
   private static void reloadCSS (HTMLDocument doc, URI baseURI, Charset charset)
   {
      // Only LINK tags whose rel is exactly "stylesheet" are loaded. A value such as "alternate
      // stylesheet" does not match.
      for (HTMLDocument.Iterator iterator = doc.getIterator(HTML.Tag.LINK); iterator.isValid();
	    iterator.next())
      {
	 AttributeSet attr = iterator.getAttributes();
	 if ("stylesheet".equals(attr.getAttribute(HTML.Attribute.REL)))
	 {
	    String href = (String)attr.getAttribute(HTML.Attribute.HREF);
	    if (href != null)
	       try
	       {
		  URI hrefURI = URIs.createURI(href);
		  // A relative href is resolved against the page base, e.g. base …/docs/index.html and
		  // href style.css give …/docs/style.css.
		  URL url = baseURI.resolve(hrefURI).toURL();

		  try (Reader reader = new BufferedReader (new InputStreamReader (url.openStream(), charset)))
		  {
		     // The stylesheet URL serves as the base for relative references inside the CSS.
		     doc.getStyleSheet().loadRules(reader, url);
		  }
	       }
	       catch (IOException | URISyntaxException ex)
	       {
		  // A stylesheet that fails to load is only logged; the loop goes on with the next link.
		  logger.error("Fehler beim Laden von CSS: " + href, ex);
	       }
	 }
      }
   }

   /**
    * HTMLEditorKit, das Bilder synchron laedt und Dokumente synchron aufbaut.
    */
   private class MyHTMLEditorKit extends HTMLEditorKit
   {
      private static final long serialVersionUID = -3763192036269062607L;

      /**
       * Each image view is set to load synchronously, so images are in place when the page is laid
       * out.
       */
      private final ViewFactory mViewFactory	   = new HTMLFactory()
      {
	 @Override
         public View create(Element elem)
	 {
	     View	v   = super.create(elem);

	     if (v instanceof ImageView)
		 ((ImageView)v).setLoadsSynchronously(true);

	     return v;
	 }
      };

      @Override
      public Document createDefaultDocument()
      {
	 HTMLDocument	doc = (HTMLDocument)super.createDefaultDocument();

	 // A negative priority makes the document build synchronously on the calling thread.
	 doc.setAsynchronousLoadPriority(-1);
	 return doc;
      }

      @Override
      public ViewFactory getViewFactory()
      {
	 return mViewFactory;
      }
   }

}
