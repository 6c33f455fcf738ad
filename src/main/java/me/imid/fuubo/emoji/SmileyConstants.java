/*
 * Holds a fixed table of built-in smileys as one JSON text that pairs each image file name with
 * the bracketed token standing for it in text. The whole table lives in a single string constant,
 * so reading it needs no file or asset access. Code that wants the entries as structured data must
 * parse the JSON itself. No parsing, lookup or state lives here.
 */
package me.imid.fuubo.emoji;

/**
 * Has only the one static constant and no instance members, so nothing here needs an instance;
 * read the field through the class name.
 */
public class SmileyConstants {
    public static final String BUILT_IN_SMILEYS_JSON = "{\n" +
            "    \"smileyList\": [\n" +
            "        {\n" +
            "            \"fileName\": \"e1.png\",\n" +
            "            \"smileyString\": \"[\u7231\u4f60]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e2.png\",\n" +
            "            \"smileyString\": \"[\u62b1\u62b1]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e3.png\",\n" +
            "            \"smileyString\": \"[\u60b2\u4f24]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e4.png\",\n" +
            "            \"smileyString\": \"[\u9119\u89c6]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e5.png\",\n" +
            "            \"smileyString\": \"[\u95ed\u5634]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e6.png\",\n" +
            "            \"smileyString\": \"[\u998b\u5634]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e7.png\",\n" +
            "            \"smileyString\": \"[\u5403\u60ca]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e8.png\",\n" +
            "            \"smileyString\": \"[\u6253\u54c8\u6b20]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e9.png\",\n" +
            "            \"smileyString\": \"[\u9f13\u638c]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e10.png\",\n" +
            "            \"smileyString\": \"[\u54c8\u54c8]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e11.png\",\n" +
            "            \"smileyString\": \"[\u5bb3\u7f9e]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e12.png\",\n" +
            "            \"smileyString\": \"[\u6c57]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e13.png\",\n" +
            "            \"smileyString\": \"[\u5475\u5475]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e14.png\",\n" +
            "            \"smileyString\": \"[\u9ed1\u7ebf]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e15.png\",\n" +
            "            \"smileyString\": \"[\u54fc]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e16.png\",\n" +
            "            \"smileyString\": \"[\u53ef\u7231]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e17.png\",\n" +
            "            \"smileyString\": \"[\u53ef\u601c]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e18.png\",\n" +
            "            \"smileyString\": \"[\u6316\u9f3b\u5c4e]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e19.png\",\n" +
            "            \"smileyString\": \"[\u6cea]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e20.png\",\n" +
            "            \"smileyString\": \"[\u9177]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e21.png\",\n" +
            "            \"smileyString\": \"[\u61d2\u5f97\u7406\u4f60]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e22.png\",\n" +
            "            \"smileyString\": \"[\u94b1]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e23.png\",\n" +
            "            \"smileyString\": \"[\u4eb2\u4eb2]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e24.png\",\n" +
            "            \"smileyString\": \"[\u82b1\u5fc3]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e25.png\",\n" +
            "            \"smileyString\": \"[\u5931\u671b]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e26.png\",\n" +
            "            \"smileyString\": \"[\u4e66\u5446\u5b50]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e27.png\",\n" +
            "            \"smileyString\": \"[\u8870]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e28.png\",\n" +
            "            \"smileyString\": \"[\u7761\u89c9]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e29.png\",\n" +
            "            \"smileyString\": \"[\u5077\u7b11]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e30.png\",\n" +
            "            \"smileyString\": \"[\u5410]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e31.png\",\n" +
            "            \"smileyString\": \"[\u59d4\u5c48]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e32.png\",\n" +
            "            \"smileyString\": \"[\u563b\u563b]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e33.png\",\n" +
            "            \"smileyString\": \"[\u5618]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e34.png\",\n" +
            "            \"smileyString\": \"[\u7591\u95ee]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e35.png\",\n" +
            "            \"smileyString\": \"[\u9634\u9669]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e36.png\",\n" +
            "            \"smileyString\": \"[\u53f3\u54fc\u54fc]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e37.png\",\n" +
            "            \"smileyString\": \"[\u5de6\u54fc\u54fc]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e38.png\",\n" +
            "            \"smileyString\": \"[\u6655]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e39.png\",\n" +
            "            \"smileyString\": \"[\u6293\u72c2]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e40.png\",\n" +
            "            \"smileyString\": \"[\u6012]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e41.png\",\n" +
            "            \"smileyString\": \"[\u62dc\u62dc]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e42.png\",\n" +
            "            \"smileyString\": \"[\u601d\u8003]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e43.png\",\n" +
            "            \"smileyString\": \"[\u6012\u9a82]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e44.png\",\n" +
            "            \"smileyString\": \"[\u56e7]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e45.png\",\n" +
            "            \"smileyString\": \"[\u56f0]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e46.png\",\n" +
            "            \"smileyString\": \"[\u6124\u6012]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e47.png\",\n" +
            "            \"smileyString\": \"[\u611f\u5192]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e48.png\",\n" +
            "            \"smileyString\": \"[\u751f\u75c5]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e49.png\",\n" +
            "            \"smileyString\": \"[\u6324\u773c]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e50.png\",\n" +
            "            \"smileyString\": \"[\u5965\u7279\u66fc]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e51.png\",\n" +
            "            \"smileyString\": \"[good]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e52.png\",\n" +
            "            \"smileyString\": \"[\u5f31]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e53.png\",\n" +
            "            \"smileyString\": \"[ok]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e54.png\",\n" +
            "            \"smileyString\": \"[\u8036]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e55.png\",\n" +
            "            \"smileyString\": \"[\u6765]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e56.png\",\n" +
            "            \"smileyString\": \"[\u4e0d\u8981]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e57.png\",\n" +
            "            \"smileyString\": \"[\u8d5e]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e58.png\",\n" +
            "            \"smileyString\": \"[\u718a\u732b]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e59.png\",\n" +
            "            \"smileyString\": \"[\u5154\u5b50]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e60.png\",\n" +
            "            \"smileyString\": \"[\u732a\u5934]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e62.png\",\n" +
            "            \"smileyString\": \"[\u5fc3]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e63.png\",\n" +
            "            \"smileyString\": \"[\u4f24\u5fc3]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e64.png\",\n" +
            "            \"smileyString\": \"[\u8721\u70db]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e65.png\",\n" +
            "            \"smileyString\": \"[\u5a01\u6b66]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e66.png\",\n" +
            "            \"smileyString\": \"[\u86cb\u7cd5]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e67.png\",\n" +
            "            \"smileyString\": \"[\u793c\u7269]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e68.png\",\n" +
            "            \"smileyString\": \"[\u56f4\u89c2]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e69.png\",\n" +
            "            \"smileyString\": \"[\u949f]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e70.png\",\n" +
            "            \"smileyString\": \"[\u592a\u9633]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e71.png\",\n" +
            "            \"smileyString\": \"[\u6708\u4eae]\"\n" +
            "        },\n" +
            "\t\t{\n" +
            "            \"fileName\": \"e72.png\",\n" +
            "            \"smileyString\": \"[\u53f3\u8fb9\u4eae\u4e86]\"\n" +
            "        },\n" +
            "\t\t{\n" +
            "            \"fileName\": \"e73.png\",\n" +
            "            \"smileyString\": \"[\u5f97\u610f\u5730\u7b11]\"\n" +
            "        },\n" +
            "\t\t{\n" +
            "            \"fileName\": \"e74.png\",\n" +
            "            \"smileyString\": \"[\u6c42\u5173\u6ce8]\"\n" +
            "        },\n" +
            "\t\t{\n" +
            "            \"fileName\": \"e75.png\",\n" +
            "            \"smileyString\": \"[\u5077\u4e50]\"\n" +
            "        },\n" +
            "\t\t{\n" +
            "            \"fileName\": \"e76.png\",\n" +
            "            \"smileyString\": \"[\u7b11\u54c8\u54c8]\"\n" +
            "        },\n" +
            "\t\t{\n" +
            "            \"fileName\": \"e77.png\",\n" +
            "            \"smileyString\": \"[\u8f6c\u53d1]\"\n" +
            "        },\n" +
            "\t\t{\n" +
            "            \"fileName\": \"e78.png\",\n" +
            "            \"smileyString\": \"[\u6d6e\u4e91]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e79.png\",\n" +
            "            \"smileyString\": \"[doge]\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"fileName\": \"e80.png\",\n" +
            "            \"smileyString\": \"[\u55b5\u55b5]\"\n" +
            "        }\n" +
            "    ]\n" +
            "}\n";
}
