/*
 * Loads a packed resource of sprite sheets into an array indexed by entry number. The resource is
 * read as a count byte followed by entries, each a short length, eight further bytes and a body of
 * that length. A filter list can restrict loading to the listed entries or exclude them, leaving
 * null slots. loadEntry later re-reads one slot from the start of the resource, and unloadEntry
 * drops one to free memory. While loading, SubmarineMidlet.totalCount and loadedCount track
 * progress and the loading canvas is redrawn at most every half second.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

class ImageBank {
    SpriteSheet[] entries;

    private String resourceName;

    ImageBank(String resourceName, int[] filter, boolean exclusive) {
        this.resourceName = resourceName;

        try {
            // The resource is /<name>.bin, looked up through the String class; any exception stops
            // the loop and is printed, leaving the slots not yet reached null.
            InputStream is = this.resourceName.getClass().getResourceAsStream("/" + this.resourceName + ".bin");
            DataInputStream dis = new DataInputStream(is);

            int size = dis.readUnsignedByte();
            SubmarineMidlet.totalCount = size;
            entries = new SpriteSheet[size];

            long lastTime = 0;

            for(int i = 0; i < size; i++) {
                if(filter == null) {
                    // Without a filter every entry is loaded, and -1 tells SpriteSheet that no
                    // length has been read ahead of it.
                    entries[i] = new SpriteSheet(null, dis, -1);
                }
                else {
                    // The length is read here so a skipped entry can be passed over; SpriteSheet is then
                    // handed it instead of reading it again.
                    int l = dis.readShort();

                    boolean match = false;
                    // match is true when i appears anywhere in filter, so duplicate ids in the
                    // filter make no difference.
                    for(int j = 0; j < filter.length; j++) if(filter[j] == i) match = true;

                    if(exclusive) {
                        // the listed entries are not loaded
                        if(match) {
                            entries[i] = null;
                            // Skipping the 8 header bytes and then l body bytes lands on the next
                            // entry's length.
                            dis.skipBytes(8);
                            dis.skipBytes(l);
                        }
                        else {
                            entries[i] = new SpriteSheet(null, dis, l);
                        }
                    }
                    else {
                        // only the listed entries are loaded
                        if(match) {
                            entries[i] = new SpriteSheet(null, dis, l);
                        }
                        else {
                            entries[i] = null;
                            dis.skipBytes(8);
                            dis.skipBytes(l);
                        }
                    }
                }

                SubmarineMidlet.loadedCount++;

                // lastTime starts at 0, so the first entry always triggers a refresh; after that,
                // refreshes are more than 500 ms apart.
                if(lastTime+500 < System.currentTimeMillis()) {
                    SubmarineMidlet.loadingCanvas.refresh();
                    lastTime = System.currentTimeMillis();
                }
            }

            is.close();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    Image getImage(int id) {
        // Returns null for an unloaded or filtered-out slot; an id outside the array throws.
        return entries[id] == null ? null : entries[id].image_;
    }

    /**
     * Clearing the image reference as well as the slot, then asking for collection, lets the
     * sheet's memory be reclaimed; loadEntry can read it back later.
     */
    void unloadEntry(int id) {
        if(entries[id] != null) {
            entries[id].image_ = null;
            entries[id] = null;
            System.gc();
        }
    }

    void loadEntry(int id) {
        if(entries[id] == null) {
            try {
                InputStream is = resourceName.getClass().getResourceAsStream("/" + resourceName + ".bin");
                DataInputStream dis = new DataInputStream(is);

                // Skips the count byte, then walks past each earlier entry by its length, 8 bytes
                // and body to reach entry id; id 2, for example, skips entries 0 and 1. Errors are
                // swallowed and leave the slot null.
                dis.skip(1);
                for(int i = 0; i < id; i++) {
                    int l = dis.readShort();

                    dis.skipBytes(8);
                    dis.skipBytes(l);
                }

                entries[id] = new SpriteSheet(null, dis, -1);
                is.close();
            } catch(Exception e) {
            }
        }
    }


    SpriteSheet getEntry(int id) {
        return entries[id];
    }
}
