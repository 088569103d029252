import com.dorvador.extend.JBTagesXml2Json;

import java.io.File;

/**
 * Prints the JSON of the archive XML file named by the first argument.
 */
public class Xml2JsonExample {

    public static void main(String[] args) throws Exception {
        System.out.println(JBTagesXml2Json.jbArchivesXmlToJson(new File(args[0])));
    }
}
