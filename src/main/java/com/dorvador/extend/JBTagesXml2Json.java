/*
 * Parses XML from a file, stream or string into a JSON tree using a dom4j reader that has external
 * entities and external DTD loading turned off. The recursive convert walks every element
 * depth-first and builds a matching TagNode for each one. A node's title comes from its name
 * attribute, or from its tltle attribute when there is no name attribute. The node's trimmed
 * direct text is stored under the element's tag name. Gson then writes a one-entry map from the
 * root's title to the root's child list, so the root's own text never reaches the output.
 */
package com.dorvador.extend;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 金保xml转换json的工具类
 */
public class JBTagesXml2Json {

    private static final String NAME = "name";

    /**
     * Fallback title attribute, read only when an element has no name attribute.
     */
    private static final String TLTLE = "tltle";

    /**
     * One Gson instance is shared by every call; Gson instances are thread-safe.
     */
    private static final Gson G = new Gson();

    private JBTagesXml2Json() {
    }

    public static String jbArchivesXmlToJson(File file) throws Exception {
        SAXReader reader = createReader();
        Document doc = reader.read(file);
        Element root = doc.getRootElement();
        return convert(root);
    }

    public static String jbArchivesXmlToJson(InputStream in) throws Exception {
        SAXReader reader = createReader();
        Document doc = reader.read(in);
        Element root = doc.getRootElement();
        return convert(root);
    }

    public static String jbArchivesXmlToJson(String xml) throws Exception {
        SAXReader reader = createReader();
        Document doc = reader.read(new StringReader(xml));
        Element root = doc.getRootElement();
        return convert(root);
    }

    // 禁止解析外部实体和外部DTD
    private static SAXReader createReader() throws Exception {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader;
    }

    /**
     * A root with no child elements leaves SubNodes null, and Gson drops null map values by
     * default, so the result is {}.
     */
    private static String convert(Element root) {
        Map<String, List<TagNode>> result = new HashMap<>();
        TagNode tagNode = new TagNode();
        convert(root, tagNode);
        result.put(tagNode.title, tagNode.getSubNodes());
        return G.toJson(result);
    }

    private static void convert(Element node, TagNode tagNode) {
        // Every element needs a name or tltle attribute; if both are missing, titleAttribute is
        // null and the next line throws NullPointerException.
        Attribute titleAttribute = node.attribute(NAME) != null ? node.attribute(NAME) : node.attribute(TLTLE);
        tagNode.setTitle(titleAttribute.getValue());
        // Trimming happens before inner newlines are removed, so a text of "a\n b" becomes "a b",
        // while whitespace-only text becomes empty and stores nothing.
        String text = node.getText().trim().replace("\n", "");
        if (text != null && text.length() > 0) {
            tagNode.addObjectData(node.getName(), text);
        }
        List<Element> children = node.elements();
        if (children != null && children.size() > 0) {
            for (Element child : children) {
                TagNode childNode = new TagNode();
                // The child is attached before it is filled, so SubNodes keeps document order.
                tagNode.addSubNode(childNode);
                convert(child, childNode);
            }
        }
    }

    /**
     * Gson serializes these fields by their Java names, so renaming title, ObjectDatas or SubNodes
     * changes the JSON keys, and fields left null are omitted.
     */
    private static class TagNode {
        private String title;
        private Map<String, Object> ObjectDatas;
        private List<TagNode> SubNodes;

        public String getTitle() {
            return title;
        }

        public TagNode setTitle(String title) {
            this.title = title;
            return this;
        }

        public Map<String, Object> getObjectDatas() {
            return ObjectDatas;
        }

        public TagNode addObjectData(String key, Object value) {
            if (ObjectDatas == null) {
                ObjectDatas = new HashMap<>();
            }
            ObjectDatas.put(key, value);
            return this;
        }

        public TagNode addSubNode(TagNode subNode) {
            if (SubNodes == null) {
                SubNodes = new ArrayList<>();
            }
            SubNodes.add(subNode);
            return this;
        }

        public TagNode setObjectDatas(Map<String, Object> objectDatas) {
            ObjectDatas = objectDatas;
            return this;
        }

        public List<TagNode> getSubNodes() {
            return SubNodes;
        }

        public TagNode setSubNodes(List<TagNode> subNodes) {
            SubNodes = subNodes;
            return this;
        }

    }
}
