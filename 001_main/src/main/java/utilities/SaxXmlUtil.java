/*
 * Reads and writes price-list XML (root element price_list) with DOM and StAX, handling documents
 * as lists of XMLEvent. Reading methods pull events into an ArrayList, and createXmlDocument
 * writes any such list back out in order, so extraction and writing compose.
 * createSingleObjectFile chains getSingleObjectEvents into createXmlDocument, and cleanObjects
 * chains the private filterObject into it. The class holds no mutable state, and parse, open and
 * write failures are rethrown as StopOnErrorException, some with a numeric code.
 */
package utilities;

import bean.Transition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndDocument;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import main.PriceListException;
import main.StopOnErrorException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class which offers several helpful methods to access to the xml file
 *
 */
public class SaxXmlUtil {

	/**
	 * Element name used to recognise the root when an extracted object is rebuilt as a standalone
	 * document; createTransitionsXml also writes it as the root.
	 */
	private static final String ROOT_NAME = "price_list";

	/**
	 * Get the document from the file
	 * 
	 * @param inputFile
	 *            the input file
	 * @return the dom document
	 * @throws StopOnErrorException
	 */
	public static Document getDocument(String inputFile) throws StopOnErrorException {
		FileInputStream in;
		try {
			in = new FileInputStream(inputFile);
		} catch (FileNotFoundException e) {
			throw new StopOnErrorException("Unable to find " + inputFile, e);
		}

		DocumentBuilder builder;
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// no external entities or external DTDs are resolved
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new StopOnErrorException("Unable to create a DocumentBuilder", e);
		}

		try {
			return builder.parse(in);
		} catch (SAXException e) {
			throw new StopOnErrorException("Unable to parse the document " + inputFile, e);
		} catch (IOException e) {
			throw new StopOnErrorException("Unable to parse the document " + inputFile, e);
		}
	}

	public static String getObjectName(Document objectDocument, String objectType)
			throws StopOnErrorException, PriceListException {
		// Searches the whole document for elements named objectType plus "_name", e.g. "plan"
		// looks for plan_name. Finding none throws StopOnErrorException with code 4, and finding
		// more than one throws PriceListException, so the document must hold exactly one.
		NodeList nl = objectDocument.getElementsByTagName(objectType + "_name");

		String name = null;

		if (nl == null || nl.getLength() <= 0) {
			throw new StopOnErrorException("Unable to get the " + objectType + " name", 4);
		}

		if (nl.getLength() > 1) {
			throw new PriceListException("There is more than one object inside this xml");
		}

		// getTextContent concatenates the text of the element and all its descendants.
		name = nl.item(0).getTextContent();

		return name;
	}

	/**
	 * Creates an arraylist with the events of the chosen object
	 * 
	 * @param inputFile
	 * @param objectType
	 * @param objectName
	 * @return the document start, the object events and the document end
	 * @throws StopOnErrorException
	 */
	public static ArrayList<XMLEvent> getSingleObjectEvents(String inputFile, String objectType, String objectName)
			throws StopOnErrorException {
		XMLEventReader reader;
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// Disables external entity resolution for the event reader; every XMLInputFactory in this
		// class gets the same setting.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

		Reader fileReader;
		
		try {
			fileReader = new FileReader(inputFile);
		} catch (FileNotFoundException e) {
			throw new StopOnErrorException("Unable to find " + inputFile, e, 7);
		}

		try {
			reader = factory.createXMLEventReader(fileReader);
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to parse the document " + inputFile, e, 4);
		}

		// Three flags drive a small state machine. insideObject is set while inside a candidate
		// element of objectType, insideObjectName while waiting for the text of its name element,
		// and finish once a matching object has closed.
		boolean insideObject = false;
		boolean insideObjectName = false;
		boolean finish = false;

		ArrayList<XMLEvent> eventsToExtract = new ArrayList<>();

		// Kept apart from the object's events so the result can be reassembled as StartDocument,
		// <price_list>, object events, </price_list>, EndDocument.
		ArrayList<XMLEvent> startDocument = new ArrayList<>();
		ArrayList<XMLEvent> endDocument = new ArrayList<>();

		while (reader.hasNext()) {
			XMLEvent event;
			try {
				event = reader.nextEvent();
			} catch (XMLStreamException e) {
				throw new StopOnErrorException("Unable to parse the document " + inputFile, e, 4);
			}

			// Document boundaries and price_list tags are captured before the finish check, so the
			// closing ones are still gathered after the object is found.
			if (event.isStartDocument()) {
				startDocument.add(event);
				continue;
			}

			if (event.isEndDocument()) {
				endDocument.add(event);
				continue;
			}

			if (event.isStartElement()) {
				StartElement element = (StartElement) event;

				// getName().toString() is the QName string form, which equals the bare local name
				// only when the element has no namespace; a namespaced root would print as
				// {uri}price_list.
				if (element.getName().toString().equals(ROOT_NAME)) {
					startDocument.add(event);
				}
			}

			if (event.isEndElement()) {
				EndElement element = (EndElement) event;

				if (element.getName().toString().equals(ROOT_NAME)) {
					endDocument.add(event);
				}
			}

			if (finish) {
				continue;
			}

			if (event.isStartElement()) {
				StartElement element = (StartElement) event;

				if (element.getName().toString().equals(objectType)) {
					insideObject = true;
				}

				if (insideObject && element.getName().toString().equals(objectType + "_name")) {
					insideObjectName = true;
				}
			}

			// The first text event after the name tag decides the candidate. With objects named A
			// then B and objectName "B": the first object's start tags are collected, its text "A"
			// mismatches, the list is cleared and the rest of that object is skipped; the second
			// object is then collected through its end tag. Whitespace before the name tag is
			// never checked, because only the name's start tag sets insideObjectName.
			if (insideObject && insideObjectName && event.isCharacters()) {
				Characters characters = (Characters) event;

				if (!characters.getData().equals(objectName)) {
					eventsToExtract.clear();
					insideObject = false;
				}

				insideObjectName = false;
			}

			// Runs after the mismatch check, so mismatching name text is dropped while matching
			// text is kept.
			if (insideObject) {
				eventsToExtract.add(event);
			}

			// The end tag was already added just above; setting finish then freezes
			// eventsToExtract for the rest of the scan.
			if (insideObject && event.isEndElement()) {
				EndElement element = (EndElement) event;

				if (element.getName().toString().equals(objectType)) {
					insideObject = false;
					finish = true;
				}
			}
		}

		try {
			fileReader.close();
		} catch (IOException e) {
			throw new StopOnErrorException("Unable to close " + inputFile, e, 4);
		}

		// finish is set only when a matching object has closed, so a name that never matches fails
		// here with code 3.
		if (!finish) {
			throw new StopOnErrorException("Unable to find the object to extract: " + objectName,
					3);
		}

		ArrayList<XMLEvent> finalEventsToExtract = new ArrayList<>();
		finalEventsToExtract.addAll(startDocument);
		finalEventsToExtract.addAll(eventsToExtract);
		finalEventsToExtract.addAll(endDocument);

		return finalEventsToExtract;
	}

	/**
	 * Extract an unique object identified by the object type and the object
	 * name
	 * 
	 * @param inputFile
	 *            the input file
	 * @param objectType
	 *            the object type
	 * @param objectName
	 *            the object name
	 * @param outputFileName
	 *            the output file
	 * @throws StopOnErrorException
	 */
	public static void createSingleObjectFile(String inputFile, String objectType, String objectName, String outputFileName) throws StopOnErrorException {
		// The whole input is scanned into memory before anything is created, so a missing object
		// leaves neither the output file nor its parent directories behind.
		ArrayList<XMLEvent> finalEventsToExtract = getSingleObjectEvents(inputFile, objectType, objectName);
		
		File out = new File(outputFileName);
		File parentDir = out.getParentFile();
		// getParentFile is null for a bare file name, which is then written in the working
		// directory.
		if (parentDir != null) {
			parentDir.mkdirs();
		}

		FileWriter outputFile;
		try {
			outputFile = new FileWriter(out);
		} catch (IOException e) {
			throw new StopOnErrorException("Unable to create the output file: " + outputFileName, e, 4);
		}

		createXmlDocument(finalEventsToExtract, outputFile);

		try {
			// createXmlDocument closes only its own event writer, so this method flushes and
			// closes the FileWriter it opened.
			outputFile.flush();
			outputFile.close();
		} catch (IOException ex) {
			throw new StopOnErrorException("Unable to write the output file: " + outputFileName, ex);
		}
	}

	/**
	 * Creates a xml document from a collection of transitions
	 * 
	 * @param transitions
	 * @param outputFile
	 * @throws StopOnErrorException
	 */
	public static void createTransitionsXml(ArrayList<Transition> transitions, FileWriter outputFile) throws StopOnErrorException {
		XMLStreamWriter xmlw;
		XMLOutputFactory xmlof = XMLOutputFactory.newInstance();

		try {
			xmlw = xmlof.createXMLStreamWriter(outputFile);
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to create the xml writer", e, 5);
		}

		try {
			xmlw.writeStartDocument();
			
			// A StAX writer attaches attributes and namespace declarations only to the start tag
			// still open, so they must come right after writeStartElement and before any child.
			xmlw.writeStartElement(ROOT_NAME);
			xmlw.writeAttribute("version", "7.2");
			
			xmlw.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			xmlw.writeAttribute("xsi:noNamespaceSchemaLocation", "price_list.xsd");

			// Each transition becomes a transition element carrying fee_flag, service_type and
			// type attributes. Its from and to children take their type attribute from the
			// transition and their text from the linked object's name. An empty list yields a root
			// with no children.
			for (Transition t : transitions) {
				xmlw.writeStartElement("transition");

				xmlw.writeAttribute("fee_flag", t.getFeeFlag());
				xmlw.writeAttribute("service_type", t.getServiceType());
				xmlw.writeAttribute("type", t.getType());

				xmlw.writeStartElement("from");
				xmlw.writeAttribute("type", t.getFromType());
				xmlw.writeCharacters(t.getFrom().getName());
				xmlw.writeEndElement();

				xmlw.writeStartElement("to");
				xmlw.writeAttribute("type", t.getToType());
				xmlw.writeCharacters(t.getTo().getName());
				xmlw.writeEndElement();

				xmlw.writeEndElement();
			}

			// Closes price_list, then ends the document.
			xmlw.writeEndElement();
			xmlw.writeEndDocument();
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to write the transaction document", e, 5);
		}

		try {
			// Closing the stream writer leaves the caller's FileWriter open; the caller still owns
			// it.
			xmlw.flush();
			xmlw.close();
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to close the xml writer", e, 5);
		}
	}

	/**
	 * Cleans an input xml file from an input object and creates a new
	 * corresponding xml file
	 * 
	 * @param inputFile
	 * @param outputFile
	 * @param objectName
	 * @throws StopOnErrorException
	 */
	public static void cleanObjects(FileReader inputFile, FileWriter outputFile, String objectName) throws StopOnErrorException {

		XMLEventReader reader;
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

		try {
			// Neither inputFile nor outputFile is closed here; both stay with the caller.
			reader = factory.createXMLEventReader(inputFile);
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to parse the document", e, 4);
		}

		// Every element named objectName anywhere in the document is dropped together with its
		// content. All other events, including StartDocument and EndDocument, are copied
		// unchanged.
		ArrayList<XMLEvent> filteredObject = filterObject(reader, objectName);

		createXmlDocument(filteredObject, outputFile);
	}

	/**
	 * Creates a xml document given an arraylist of xmlevents
	 * 
	 * @param objectElements
	 * @param outputFile
	 * @throws StopOnErrorException
	 */
	public static void createXmlDocument(ArrayList<XMLEvent> objectElements, FileWriter outputFile) throws StopOnErrorException {
		XMLEventWriter xmlw;
		XMLOutputFactory xmlof = XMLOutputFactory.newInstance();

		try {
			// Events are written in list order with no balance checks, so the list must already
			// form a well-formed document, such as the lists built by getSingleObjectEvents.
			xmlw = xmlof.createXMLEventWriter(outputFile);
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to create the output file", e, 5);
		}

		for (XMLEvent e : objectElements) {
			try {
				xmlw.add(e);
			} catch (XMLStreamException ex) {
				throw new StopOnErrorException("Unable to write the Xml writer", ex, 4);
			}
		}

		try {
			xmlw.flush();
			xmlw.close();
		} catch (XMLStreamException ex) {
			throw new StopOnErrorException("Unable to write the output file", ex);
		}
	}

	/**
	 * Creates a new collection of xmlevents from a xmlreader by filtering the
	 * input object.
	 * 
	 * @param reader
	 * @param elementToFilter
	 * @return the events outside the filtered elements
	 * @throws StopOnErrorException
	 */
	private static ArrayList<XMLEvent> filterObject(XMLEventReader reader, String elementToFilter) throws StopOnErrorException {
		XMLEvent event;
		StartElement element;
		EndElement endElement;

		ArrayList<XMLEvent> document = new ArrayList<>();

		boolean insideFilteredObject = false;

		while (reader.hasNext()) {
			try {
				event = reader.nextEvent();
			} catch (XMLStreamException e) {
				throw new StopOnErrorException("Unable to parse the document", e, 4);
			}

			if (event.isStartElement()) {
				element = (StartElement) event;
				// The continue keeps the start tag out of the result; the matching end tag is
				// skipped the same way below, so neither boundary reaches the output.
				if (element.getName().toString().equals(elementToFilter)) {
					insideFilteredObject = true;
					continue;
				}
			}

			// Nesting depth is not counted: the first end tag with the filtered name ends the
			// skip.
			if (insideFilteredObject && event.isEndElement()) {
				endElement = (EndElement) event;
				if (endElement.getName().toString().equals(elementToFilter)) {
					insideFilteredObject = false;
					continue;
				}
			}

			// Filtering "note" from <a><note>x</note><b/></a> yields <a><b/></a>.
			if (!insideFilteredObject) {
				document.add(event);
			}
		}

		return document;
	}

	/**
	 * Reads an input xml file and produces an arraylist containing
	 * corresponding xmlevents
	 * 
	 * @param inputFile
	 * @return all the events of the document
	 * @throws StopOnErrorException
	 */
	public static ArrayList<XMLEvent> xmlToEventsList(FileReader inputFile) throws StopOnErrorException {
		XMLEventReader reader;
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		ArrayList<XMLEvent> events = new ArrayList<>();

		try {
			reader = factory.createXMLEventReader(inputFile);
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to parse the document", e);
		}

		while (reader.hasNext()) {
			try {
				// The entire document is held in memory, and the FileReader itself stays open for
				// the caller.
				events.add(reader.nextEvent());
			} catch (XMLStreamException e) {
				throw new StopOnErrorException("Unable to read the document", e);
			}
		}

		try {
			reader.close();
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to close the document", e);
		}

		return events;
	}

	/**
	 * Extracts an object from a xml file and puts all the events related to it
	 * into a arraylist
	 * 
	 * @param objectType
	 * @param inputFile
	 * @return the events of every element of the given type
	 * @throws StopOnErrorException
	 */
	public static ArrayList<XMLEvent> getObject(String objectType, FileReader inputFile) throws StopOnErrorException {
		XMLEvent event;
		StartElement element;
		EndElement endElement;
		XMLEventReader reader;
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		ArrayList<XMLEvent> events = new ArrayList<>();
		boolean insideObject;

		try {
			reader = factory.createXMLEventReader(inputFile);
			insideObject = false;
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to parse the document", e);
		}

		while (reader.hasNext()) {
			try {
				event = reader.nextEvent();
			} catch (XMLStreamException e) {
				throw new StopOnErrorException("Unable to parse the document", e, 4);
			}

			// While inside a match, every event is kept, including the closing tag; outside, only
			// a start tag of objectType opens a new match. Several matches are concatenated, so
			// the result has no enclosing root or document events.
			if (insideObject) {
				if (event.isEndElement()) {
					endElement = (EndElement) event;
					if (endElement.getName().toString().equals(objectType)) {
						insideObject = false;
					}
				}

				events.add(event);
			} else {
				if (event.isStartElement()) {
					element = (StartElement) event;
					if (element.getName().toString().equals(objectType)) {
						insideObject = true;
						events.add(element);
					}
				}
			}
		}

		try {
			reader.close();
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to close the document", e);
		}

		// An empty list means no element of objectType was found.
		if (events.isEmpty()) {
			throw new StopOnErrorException("No object extracted");
		}

		return events;
	}

	/**
	 * Extracts from a xml file the event representing the end of the document
	 * 
	 * @param file
	 * @return the end document event
	 * @throws StopOnErrorException
	 */
	public static EndDocument getEndDocument(InputStream file) throws StopOnErrorException {
		XMLEventReader reader;
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLEvent event;
		EndDocument endDocument = null;

		try {
			reader = factory.createXMLEventReader(file);
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to parse the document", e);
		}

		// Reaching EndDocument requires reading through the whole stream. That stream is consumed,
		// so each of these single-event lookups needs a fresh one.
		while (reader.hasNext()) {
			try {
				event = reader.nextEvent();
			} catch (XMLStreamException e) {
				throw new StopOnErrorException("Unable to parse the document", e);
			}

			if (event.isEndDocument()) {
				endDocument = (EndDocument) event;
				break;
			}
		}

		if (endDocument == null) {
			throw new StopOnErrorException("Unable to get the end document element");
		}

		try {
			reader.close();
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to close the document", e);
		}

		return endDocument;
	}

	/**
	 * Extracts from a xml file the event representing the end of a specifed
	 * start element
	 * 
	 * @param file
	 * @param startRoot
	 * @return the matching end element event
	 * @throws StopOnErrorException
	 */
	public static EndElement getEndRoot(InputStream file, StartElement startRoot) throws StopOnErrorException {
		XMLEventReader reader;
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLEvent event;
		EndElement endRoot = null;

		try {
			reader = factory.createXMLEventReader(file);
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to parse the document", e);
		}

		while (reader.hasNext()) {
			try {
				event = reader.nextEvent();
			} catch (XMLStreamException e) {
				throw new StopOnErrorException("Unable to parse the document", e);
			}

			// Compares local names only, so namespaces are ignored. If no end tag matches, endRoot
			// keeps the last end element read and that one is returned; the null check fires only
			// when the document has no end element at all.
			if (event.isEndElement()) {
				endRoot = (EndElement) event;
				if (endRoot.getName().getLocalPart().equals(startRoot.getName().getLocalPart())) {
					break;
				}
			}
		}

		if (endRoot == null) {
			throw new StopOnErrorException("Unable to get the end root element");
		}

		try {
			reader.close();
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to close the document", e);
		}

		return endRoot;
	}

	/**
	 * Extracts from a xml file the event representing the start of the document
	 * 
	 * @param file
	 * @return the start document event
	 * @throws StopOnErrorException
	 */
	public static StartDocument getStartDocument(InputStream file) throws StopOnErrorException {
		XMLEventReader reader;
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLEvent event;
		StartDocument startDocument = null;

		try {
			reader = factory.createXMLEventReader(file);
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to parse the document", e);
		}

		while (reader.hasNext()) {
			try {
				event = reader.nextEvent();
			} catch (XMLStreamException e) {
				throw new StopOnErrorException("Unable to parse the document", e);
			}

			// StartDocument is normally the first event, so the loop stops almost immediately.
			if (event.isStartDocument()) {
				startDocument = (StartDocument) event;
				break;
			}
		}

		if (startDocument == null) {
			throw new StopOnErrorException("Unable to get the start document element");
		}

		try {
			reader.close();
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to close the document", e);
		}

		return startDocument;
	}

	/**
	 * Extracts from a xml file the event representing the start of the root
	 * element
	 * 
	 * @param file
	 * @return the first start element event
	 * @throws StopOnErrorException
	 */
	public static StartElement getRoot(InputStream file) throws StopOnErrorException {
		XMLEventReader reader;
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLEvent event;
		StartElement root = null;

		try {
			reader = factory.createXMLEventReader(file);
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to parse the document", e);
		}

		while (reader.hasNext()) {
			try {
				event = reader.nextEvent();
			} catch (XMLStreamException e) {
				throw new StopOnErrorException("Unable to parse the document", e);
			}

			// In a well-formed document the first start element is the root, so the loop stops
			// there.
			if (event.isStartElement()) {
				root = (StartElement) event;
				break;
			}
		}

		if (root == null) {
			throw new StopOnErrorException("Unable to get the start root element");
		}

		try {
			reader.close();
		} catch (XMLStreamException e) {
			throw new StopOnErrorException("Unable to close the document", e);
		}

		return root;
	}
}
