/*
 * Builds display strings from resource texts looked up by integer id, replacing every %<n>U token
 * with the given values. The two tokens shared by the single-value methods and formatTwo are set
 * lazily on first use.
 */
package unnamed;

import midano.system.ResourceManager;

public final class LocalizedFormat {
  private static String placeholder0, placeholder1;
  private static boolean initialized = false;

  public static String formatWithInt(final int format, final int value) {
    initPlaceholders();
    StringBuffer msg = new StringBuffer(ResourceManager.getText(format));
    TextUtil.replaceAllWithInt(msg, placeholder0, value);
    return msg.toString();
  }

  public static String formatWithString(final int format, final String value) {
    initPlaceholders();
    StringBuffer msg = new StringBuffer(ResourceManager.getText(format));
    TextUtil.replaceAllInBuffer(msg, placeholder0, value);
    return msg.toString();
  }

  /**
   * The token for index i is built as "%" + i + "U", so value[2] replaces every "%2U". This method
   * does not use the lazily set placeholders.
   */
  public static String formatWithArray(final int format, final String[] value) {
    StringBuffer msg = new StringBuffer(ResourceManager.getText(format));
    for (int i=0; i < value.length; i++) {
      TextUtil.replaceAllInBuffer(msg, "%" + i + "U", value[i]);
    }
    return msg.toString();
  }

  /**
   * Always uses resource text 112, filling %0U with value1 and then %1U with value2.
   */
  public static String formatTwo(final String value1, final String value2) {
    initPlaceholders();
    StringBuffer msg = new StringBuffer(ResourceManager.getText(112));
    TextUtil.replaceAllInBuffer(msg, placeholder0, value1);
    TextUtil.replaceAllInBuffer(msg, placeholder1, value2);
    return msg.toString();
  }

  private static void initPlaceholders() {
    if (!initialized) {
      initialized = true;
      placeholder0 = "%0U";
      placeholder1 = "%1U";
    }
  }
}
