/*
 * Builds a ScriptNode tree from an XML stream through SAX callbacks. startElement makes a node and
 * pushes it together with a fresh text buffer, characters appends to the innermost buffer, and
 * endElement pops both. The two stacks stay in step, with one buffer per open element.
 */
package unnamed;

import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML installer script into a tree of ScriptNodes.
 */
public class ScriptParser extends DefaultHandler
{
	private final InputStream in;
	private ScriptNode root;
	private final Stack open = new Stack();
	private final Stack texts = new Stack();

	public ScriptParser(InputStream in)
	{
		this.in = in;
	}

	/**
	 * The root element; a script that is not well-formed XML throws.
	 */
	public ScriptNode parse() throws Exception
	{
		SAXParserFactory.newInstance().newSAXParser().parse(in, this);
		return root;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		ScriptNode node = new ScriptNode(qName);
		for(int i = 0; i < attributes.getLength(); i++)
			node.setAttribute(attributes.getQName(i), attributes.getValue(i));
		// The first element started becomes the root; every later one is a child of the element
		// still open.
		if(open.isEmpty())
			root = node;
		else
			((ScriptNode)open.peek()).addChild(node);
		open.push(node);
		texts.push(new StringBuffer());
	}

	public void characters(char ch[], int start, int length)
	{
		((StringBuffer)texts.peek()).append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		ScriptNode node = (ScriptNode)open.pop();
		// Holds only text written directly inside this element, since child text goes to the
		// child's own buffer: for <a>x<b>y</b>z</a>, a gets "xz".
		node.text = texts.pop().toString();
		node.value = node.text.trim();
	}
}
