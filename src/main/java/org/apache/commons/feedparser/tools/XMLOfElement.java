/*
 * Serializes the content of a JDOM element, or any JDOM content list, into one XML string.
 * getXMLOfElement passes the element's children to getXMLOfList, which walks the list and appends
 * each item's markup in order, so the element's own start and end tags are left out.
 */
package org.apache.commons.feedparser.tools;

import java.util.Iterator;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.output.XMLOutputter;

/**
 * UTILITY to turn an Element or it's children list into XML.
 */
public class XMLOfElement {

    public static String getXMLOfElement( Element element ) {

        List list = element.getContent();

        return getXMLOfList( list );

    }

    public static String getXMLOfList( List content ) {

        StringBuffer buff = new StringBuffer( 1000 );

        // One outputter, indenting with four spaces and with newlines on, is reused for every item
        // in the list.
        XMLOutputter outputter = new XMLOutputter( "    ", true );

        Object next = null;
        for (Iterator it = content.iterator(); it.hasNext();) {
            next = it.next();

            // Strings are appended as they are, with no escaping.
            if ( next instanceof String ) {
                buff.append( (String) next );
            } else {

                // An item matching none of the four types below adds nothing to the result.
                if ( next instanceof Element ) {
                    Element element = (Element) next;
                    buff.append( outputter.outputString( element ) );
                } else if ( next instanceof CDATA ) {
                    CDATA cdata = (CDATA) next;
                    buff.append( outputter.outputString( cdata ) );
                } else if ( next instanceof Comment ) {
                    Comment comment = (Comment) next;
                    buff.append( outputter.outputString( comment ) );
                } else if ( next instanceof Text ) {
                    Text text = (Text) next;
                    buff.append( outputter.outputString( text ) );
                }

            }

        }


        // An empty list gives an empty string.
        return buff.toString();

    }

}
