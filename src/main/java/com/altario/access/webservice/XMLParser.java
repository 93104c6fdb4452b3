package com.altario.access.webservice;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base for SAX handlers that collect element text into accumulatedText while collecting is true.
 * Subclasses decide when to start and reset collecting.
 */
public abstract class XMLParser extends DefaultHandler implements WSParser {

    protected String accumulatedText;
    protected boolean collecting;

    private static SAXParser saxParser;
    private static SAXParserFactory saxParserFactory;


    /**
     * The factory and parser are created once, on first use, and then reused for every parse.
     */
    public static SAXParser getSAXParser() throws ParserConfigurationException, SAXException {
        if(saxParserFactory == null){
            saxParserFactory = SAXParserFactory.newInstance();
            // The handlers match localName, which only a namespace-aware parser fills in
            saxParserFactory.setNamespaceAware(true);
            // Do not resolve external entities
            try {
                // If the parser rejects these features, the factory keeps its defaults and is
                // still used.
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException | SAXException ignored) {
                // Feature not supported by this parser
            }
        }
        if(saxParser == null){
            saxParser = saxParserFactory.newSAXParser();
        }
        return saxParser;
    }

    /**
     * Reads the status and parses the entity where the status calls for it.
     */
    public abstract void handleResponse(HttpResponse response);

    /**
     * Tells the delegate that no usable response came.
     */
    public abstract void onFailure();

    @Override
    public void parseResponse(HttpResponse response) {
        handleResponse(response);
    }

    @Override
    public void onConnectionFailed() {
        onFailure();
    }

    @Override
    public void characters(char[] chars, int i, int i1) {
        if (collecting) {
            // Requires accumulatedText to be non-null whenever collecting is true.
            if (accumulatedText.equals("")) {
                accumulatedText = new String(chars, i, i1);
            } else {
                accumulatedText = accumulatedText.concat(new String(chars, i, i1));
            }
        }
    }

    protected void parseEntity(HttpEntity entity) throws ParserConfigurationException, SAXException {
        SAXParser parser;
        try {
            parser = XMLParser.getSAXParser();
            // Any failure, checked or not, leaves this method unwrapped via rethrowUnchecked.
            parser.parse(entity.getContent(), this);
        }catch (Throwable t){
            throw XMLParser.<RuntimeException>rethrowUnchecked(t);
        }
    }

    // Rethrows any throwable as it is, without wrapping or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so checked exceptions pass through without a throws
        // clause. Returning RuntimeException lets callers write "throw" for flow analysis.
        throw (T) thrown;
    }
}
