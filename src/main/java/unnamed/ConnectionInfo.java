/*
 * Mutable data holder for one connection's display values. Each field is read and written through
 * a final accessor pair that stores or returns the value exactly as given, with no checks, copying
 * or derived values. The integer fields start at zero and the string fields at null until a setter
 * runs. Nothing else in the class reads these values, so any meaning comes entirely from its
 * callers.
 */
package unnamed;

public final class ConnectionInfo {
   private int slot;
   private String title;
   private String subtitle;
   private int width;
   private int height;
   private String iconPath;
   private String soundPath;
   private String textPath;

   public final int getSlot() {
      return this.slot;
   }

   public final void setSlot(int slot) {
      this.slot = slot;
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setWidth(int width) {
      this.width = width;
   }

   public final void setSubtitle(String subtitle) {
      this.subtitle = subtitle;
   }

   public final String getSubtitle() {
      return this.subtitle;
   }

   public final void setHeight(int height) {
      this.height = height;
   }

   public final void setIconPath(String iconPath) {
      this.iconPath = iconPath;
   }

   public final int getWidth() {
      return this.width;
   }

   public final void setSoundPath(String soundPath) {
      this.soundPath = soundPath;
   }

   public final int getHeight() {
      return this.height;
   }

   public final void setTextPath(String textPath) {
      this.textPath = textPath;
   }

   public final String getIconPath() {
      return this.iconPath;
   }

   public final String getSoundPath() {
      return this.soundPath;
   }

   public final String getTextPath() {
      return this.textPath;
   }
}
