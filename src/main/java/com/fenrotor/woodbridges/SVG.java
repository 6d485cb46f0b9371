package com.fenrotor.woodbridges;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads rects, circles and polygon paths from an SVG file into y-up coordinates with the origin at
 * the bottom edge.
 */
public class SVG {

	public Array<SVGrect> mRects;
	public Array<SVGcircle> mCircles;
	public Array<SVGpoly> mPolys;
	public float mWidth;
	public float mHeight;
	// true once the whole file is read
	public boolean mLoaded;

	public SVG(FileHandle file) {
		mRects = new Array<SVGrect>();
		mCircles = new Array<SVGcircle>();
		mPolys = new Array<SVGpoly>();

		InputStream is = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// refuse external entities where the parser supports it
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException unsupported) {
				// parser does not know these features
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			is = file.read();

			Document doc = db.parse(is);

			doc.getDocumentElement().normalize();

			// get svg root
			Element root = doc.getDocumentElement();
			// With any other root element, all lists stay empty, the width and height stay 0 and
			// mLoaded stays false.
			if (root.getNodeName().compareToIgnoreCase("svg") == 0) {

				// parseFloat rejects unit suffixes such as "100px" and empty strings. The catch
				// below then ends loading, and mLoaded stays false.
				mWidth = Float.parseFloat(root.getAttribute("width"));
				mHeight = Float.parseFloat(root.getAttribute("height"));

				// check for groups
				NodeList nG = doc.getElementsByTagName("g");
				// Shapes are loaded only inside this loop, so a file without a g element yields
				// nothing. Each group takes the rects and paths that it holds directly.
				for (int ig = 0; ig < nG.getLength(); ig++) {

					// transform
					Element g = (Element) nG.item(ig);
					SVGtransform mainTransform = new SVGtransform(g
							.getAttribute("transform"));

					// loop through rectangles
					NodeList nList = doc.getElementsByTagName("rect");
					int temp;
					for (temp = 0; temp < nList.getLength(); temp++) {

						Node nNode = nList.item(temp);
						if (nNode.getNodeType() == Node.ELEMENT_NODE && nNode.getParentNode() == g) {

							Element eElement = (Element) nNode;

							// rectangle transform
							SVGtransform rectTransform = new SVGtransform(
									eElement.getAttribute("transform"));

							// convert SVG rectangle values to methods inputs
							// values
							Vector2 point = new Vector2(
									Float.parseFloat(eElement.getAttribute("x")),
									Float.parseFloat(eElement.getAttribute("y")));
							Vector2 dims = new Vector2(
									Float.parseFloat(eElement
											.getAttribute("width")), Float
											.parseFloat(eElement
													.getAttribute("height")));
							// SVG x and y name the top-left corner. The center is used instead: x
							// 10 and width 4 give 12.
							point.x += dims.x / 2.0f;
							point.y += dims.y / 2.0f;
							// apply rectangle transformation
							float rotation = rectTransform.applyTransform(
									point, false);

							// apply project transformation
							mainTransform.applyTransform(point, false);

							// Together with the negation this gives height - y. With a height of
							// 100, y 30 becomes 70.
							point.y -= mHeight;

							// inverse Y
							point.y *= (-1.0f);
							
							SVGrect rect = new SVGrect(point.x, point.y, dims.x,
									dims.y, rotation * (-1),
									eElement.getAttribute("inkscape:label"));
							mRects.add(rect);

						}
					}

					// loop through paths
					nList = doc.getElementsByTagName("path");
					for (temp = 0; temp < nList.getLength(); temp++) {

						Node nNode = nList.item(temp);
						if (nNode.getNodeType() == Node.ELEMENT_NODE && nNode.getParentNode() == g) {

							Element eElement = (Element) nNode;

							// transform
							SVGtransform pathTransform = new SVGtransform(
									eElement.getAttribute("transform"));

							// get elements and parameters
							String[] e = eElement.getAttribute("d").split(" ");
							// The path data is split on single spaces. A third token of A or C is
							// read as a circle from its sodipodi attributes, and a missing
							// attribute throws.
							if (e.length >= 4
									&& (e[2].compareToIgnoreCase("A") == 0 || e[2]
											.compareToIgnoreCase("C") == 0)) {

								// check for circle
								Vector2 center = new Vector2(
										Float.parseFloat(eElement
												.getAttribute("sodipodi:cx")),
										Float.parseFloat(eElement
												.getAttribute("sodipodi:cy")));
								Vector2 radius = new Vector2(
										Float.parseFloat(eElement
												.getAttribute("sodipodi:rx")),
										Float.parseFloat(eElement
												.getAttribute("sodipodi:ry")));
								// apply path transformation
								pathTransform.applyTransform(center, false);
								// apply project transformation
								mainTransform.applyTransform(center, false);

								center.y -= mHeight;
								center.y *= (-1.0f);

								// The radius gets only the diagonal scale of the path's own
								// transform. Only rx is kept.
								pathTransform.applyTransform(radius, true);
								SVGcircle circle = new SVGcircle(center.x,
										center.y, radius.x,
										eElement.getAttribute("inkscape:label"));
								mCircles.add(circle);

							} else if (e.length > 1
									&& e[0].compareTo("M") == 0) {

								// polygon (vertexes)
								SVGpoly poly = new SVGpoly(
										eElement.getAttribute("inkscape:label"));
								for (int i = 1; i < e.length; i++) {
									if (e[i].compareToIgnoreCase("z") == 0) {
										poly.mClosed = true;
									} else {
										String[] v = e[i].split(",");
										if (v.length == 2) {
											// Polygon points subtract the height before the
											// transforms, while rects subtract it after. Tokens
											// that are not an "x,y" pair are skipped.
											Vector2 point = new Vector2(
													Float.parseFloat(v[0]),
													Float.parseFloat(v[1])
															- mHeight);
											// apply path transformation
											pathTransform.applyTransform(point,
													false);
											// apply project transformation
											mainTransform.applyTransform(point,
													false);
											// inverse Y
											point.y *= (-1.0f);
											poly.mVertices.add(point);

										}
									}
								}
								mPolys.add(poly);

							}
						}
					}

				}

				mLoaded = true;
				return;
			}
		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		} catch (SAXException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(is);
		}

	}

	public void dispose() {
		mCircles.clear();
		for (int i = 0; i < mPolys.size; i++) {
			mPolys.get(i).mVertices.clear();
		}
		mPolys.clear();
	}

}
