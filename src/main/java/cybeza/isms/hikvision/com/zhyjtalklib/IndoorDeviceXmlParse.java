/*
 * Uses dom4j to turn XML replies into a scene type, zone-enable text, per-zone delay limits and an
 * arming state. Each parser goes through parseText and reads one named child of the root element.
 * The three parsers that return a value give null when the XML fails to parse, the element is
 * absent, or its text is not recognised. getElementValue returns mErrorDesc for a missing element,
 * and parseDeployAreaAblityXml compares against that same marker to skip missing delays. Only
 * DocumentException is caught and ignored.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import cybeza.isms.hikvision.com.zhyjtalklib.bean.ConfigConstant;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.DefenceArea;

public class IndoorDeviceXmlParse {

    public static int mErrorCode = 0;

    /**
     * Marker returned for an absent element; comparisons use this field, so changing it changes
     * which values count as missing.
     */
    public static String mErrorDesc = "";

    private static final String TAG = "XMLParse";

    /**
     * Compares the nowMode text exactly, with no trimming. For example, goOut gives SCENE_OUTDOOR,
     * while an unknown value such as away gives null.
     */
    public static ConfigConstant.SCENE_TYPE parseSceneModeXml(String xml) {
        ConfigConstant.SCENE_TYPE sceneType = null;
        try {
            Document document = parseText(xml);
            if (document != null) {
                Element rootElement = document.getRootElement();
                if (rootElement != null) {
                    Element modeElement = rootElement.element("nowMode");
                    if (modeElement != null) {
                        String value = getElementValue(modeElement);
                        if (value.equals("atHome")) {
                            sceneType = ConfigConstant.SCENE_TYPE.SCENE_HOME;
                        } else if (value.equals("goOut")) {
                            sceneType = ConfigConstant.SCENE_TYPE.SCENE_OUTDOOR;
                        } else if (value.equals("goToBed")) {
                            sceneType = ConfigConstant.SCENE_TYPE.SCENE_SLEEP;
                        } else if (value.equals("custom")) {
                            sceneType = ConfigConstant.SCENE_TYPE.SCENE_CUSTOM;
                        }
                    }
                }
            }
        } catch (DocumentException e) {
        }

        return sceneType;
    }

    /**
     * Returns the zoneEnable text exactly as it appears, or null when the element is absent or
     * parsing fails.
     */
    public static String parseDeployAreaStatusXml(String xml) {
        String status = null;
        try {
            Document document = parseText(xml);
            if (document != null) {
                Element rootElement = document.getRootElement();
                if (rootElement != null) {
                    Element statusElement = rootElement.element("zoneEnable");
                    if (statusElement != null) {
                        status = getElementValue(statusElement);
                    }
                }
            }
        } catch (DocumentException e) {
        }
        return status;
    }

    /**
     * Pairs ZoneCfg elements with the device's defence areas by position. With three ZoneCfg
     * elements and two areas, the first two areas are updated and the third element is ignored. A
     * delay text that is not an integer throws NumberFormatException, which is not caught here.
     */
    public static void parseDeployAreaAblityXml(String xml, IndoorDevice device) {
        try {
            Document document = parseText(xml);
            if (document != null) {
                Element rootElement = document.getRootElement();
                if (rootElement != null) {
                    int index = 0;
                    List<Element> elements = rootElement.elements("ZoneCfg");
                    for (Element element : elements) {
                        if (index >= device.getAllDefenceAreaWithClone().size()) {
                            break;
                        }
                        Element inDelayEle = element.element("inDelay");
                        String inDelay = getElementValue(inDelayEle);
                        Element outDelayEle = element.element("outDelay");
                        String outDelay = getElementValue(outDelayEle);
                        // The snapshot is shallow, so the delay setters change the device's own
                        // DefenceArea objects.
                        DefenceArea defenceArea = device.getAllDefenceAreaWithClone().get(index++);
                        if (!inDelay.equals(mErrorDesc)) {
                            int inDelayTime = Integer.parseInt(inDelay);
                            defenceArea.setInDelayMaxTime(inDelayTime);
                        }
                        if (!outDelay.equals(mErrorDesc)) {
                            int outDelayTime = Integer.parseInt(outDelay);
                            defenceArea.setOutDelayMaxTime(outDelayTime);
                        }
                    }
                }
            }
        } catch (DocumentException e) {
        }
    }

    /**
     * Returns a three-way value: closeAlarm gives false, setupAlarm gives true, and any other
     * value, a missing element or a parse failure gives null.
     */
    public static Boolean parseDeployStatusXml(String xml) {
        Boolean isDeploy = null;
        try {
            Document document = parseText(xml);
            if (document != null) {
                Element rootElement = document.getRootElement();
                if (rootElement != null) {
                    Element commandTypeElement = rootElement.element("commandType");
                    if (commandTypeElement != null) {
                        String value = getElementValue(commandTypeElement);
                        if (value.equals("closeAlarm")) {
                            isDeploy = false;
                        } else if (value.equals("setupAlarm")) {
                            isDeploy = true;
                        }
                    }
                }
            }
        } catch (DocumentException e) {
        }
        return isDeploy;
    }

    // 解析时不加载外部实体和外部 DTD
    private static Document parseText(String xml) throws DocumentException {
        // A new reader is created for each call, so parsers never share reader state.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // 解析器不支持这些特性时沿用默认设置
        }
        // xml must be non-null, because StringReader throws NullPointerException on null and
        // callers catch only DocumentException.
        return reader.read(new StringReader(xml));
    }

    /**
     * getStringValue joins the text of the element and all its descendants without trimming.
     */
    private static String getElementValue(Element element) {
        String result = mErrorDesc;
        if (element != null) {
            result = element.getStringValue();
        }
        return result;
    }
}
