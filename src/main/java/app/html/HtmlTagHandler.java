/*
 * Hooks into Html.fromHtml parsing through the TagHandler callback: when an html tag opens, it
 * takes over the XMLReader's content handler so every later SAX event passes through here. Element
 * events are then routed to a registered ElementHandler, to the displaced handler for tags in the
 * supported list, or dropped, and all other SAX events go straight to the displaced handler. Input
 * must be wrapped in an html tag for any routing to happen, and the displaced handler is put back
 * when the outermost html closes.
 */
package app.html;

import android.text.Editable;
import android.text.Html;

import androidx.collection.ArrayMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler, ContentHandler {

    public final String rootTag = "html";

    /**
     * Set only between the outermost html open and its close; the forwarding callbacks below call
     * it directly, so they rely on it being set while this object is installed.
     */
    public volatile ContentHandler originalContentHandler;
    public Editable output;
    public XMLReader xmlReader;

    //记录当前的深度
    public int depth = 0;

    /**
     * Matched case-sensitively against the SAX local name, so an upper-case tag such as IMG is not
     * found here and is dropped.
     */
    public List<String> supportedTags = null;

    /**
     * Checked before supportedTags, so registering a handler for a listed tag such as img replaces
     * the displaced handler's treatment of that tag.
     */
    public final Map<String, ElementHandler> handlers;

    public void addHandler(String tag, ElementHandler handler){
        handlers.put(tag, handler);
    }

    public HtmlTagHandler(){
        //初始化支持的Tag标签标签
        supportedTags = Arrays.asList(
                ("br|p|ul|li|div|"
                        +"span|strong|b|em|cite|dfn|i|big|small|font|blockquote|tt|"
                        +"a|u|"
                        +"del|s|strike|sup|sub|"
                        +"h1|h2|h3|h4|h5|h6|"
                        +"img")
                        .split("\\|")
        );
        handlers = new ArrayMap<>();
    }

    /**
     * Only the first html tag swaps the content handler and captures output and reader; a nested
     * html tag just raises depth, so two opens give depth 2 with a single swap.
     */
    public final void startHtml(String tag, Editable output, XMLReader xmlReader) {
        //同一种类型的第二个Tag出现时只增加深度
        if (tag.equalsIgnoreCase(rootTag)) {
            if (originalContentHandler == null) {
                this.originalContentHandler = xmlReader.getContentHandler();
                this.xmlReader = xmlReader;
                xmlReader.setContentHandler(this);
                this.output = output;
            }

            depth++;
        }
    }

    public final void endHtml(String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase(rootTag)) {
            // Restores only when depth falls back to zero: after two opens, the first close leaves
            // depth 1 and nothing is restored.
            if (--depth == 0 ) {
                //最后一个统计Tag出现
                this.xmlReader.setContentHandler(originalContentHandler);
                this.xmlReader = null;
                this.output = null;
                originalContentHandler = null;
            }
        }
    }

    /**
     * True only when the tag is a key and its value is non-null, so a tag registered with null
     * falls through to the supported-tag check.
     */
    public final boolean hasHandler(String tag){
        if(!handlers.containsKey(tag)){
            return false;
        }else{
            ElementHandler elementHandler = handlers.get(tag);
            return elementHandler!=null;
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
       if(opening){
            startHtml(tag, output, xmlReader);
       }else{
           endHtml(tag, output, xmlReader);
       }
    }

    @Override
    public void setDocumentLocator(Locator locator){
           originalContentHandler.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        originalContentHandler.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        originalContentHandler.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        originalContentHandler.startPrefixMapping( prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException  {
       originalContentHandler.endPrefixMapping( prefix);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException  {
        // The root tag is compared case-insensitively, unlike the later checks; a nested html
        // start lands here and only raises depth.
        if (localName.equalsIgnoreCase(rootTag)) {
            handleTag(true, localName, output, xmlReader);
        }else if (hasHandler(localName)){
            handlers.get(localName).handleStart(output, attributes);
        }else if (supportedTags.contains(localName)){
            // Handing the event on lets the displaced handler apply its own handling to the
            // supported tag within the same output.
            originalContentHandler.startElement(uri, localName, qName, attributes);
        }else {
            //不支持的标签，忽略
            new StringBuilder().append("没法解析的标签<").append(localName).append(">");
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException  {

        if (localName.equalsIgnoreCase(rootTag)) {
            // A closing root tag arrives here rather than through the TagHandler callback, because
            // by then this object is the installed content handler.
            handleTag(false, localName, output, xmlReader);
        }else if (hasHandler(localName)){
            handlers.get(localName).handleEnd(output);
        }else if (supportedTags.contains(localName)){
            originalContentHandler.endElement( uri,  localName,  qName);
        }else {
            //不支持的标签，忽略
            new StringBuilder().append("没法解析的标签</").append(localName).append(">");
        }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException  {
        // Text is forwarded whatever tag encloses it, so a dropped tag loses its markup but keeps
        // its text.
        originalContentHandler.characters( ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char ch[], int start, int length) throws SAXException  {
        originalContentHandler.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException  {
        originalContentHandler.processingInstruction(target,data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException  {
        originalContentHandler.skippedEntity(name);
    }
}
