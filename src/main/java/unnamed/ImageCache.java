/*
 * Keeps decoded images in a most-recently-used list and evicts from its far end when either of two
 * byte budgets is exceeded. The mark methods register an image key in nodeMap and may load it at
 * once. getImage looks in entryList first and, on a miss, builds the image from the registered
 * key. registerEntry and freeEntry keep usedSys and usedExt in step with what the list holds.
 * Limits come from init, and until it runs both are zero, which turns off budget eviction.
 */
package unnamed;

public final class ImageCache {   //图像缓存器管理类

    public static final int[] anchors = new int[]{20, 17, 24, 10, 40, 33, 36, 6, 3};
    public static final int[] transforms = new int[]{0, 5, 3, 6, 2, 7, 1, 4};
    /**
     * Both are in bytes; a value of zero or less disables eviction for that pool in registerEntry.
     */
    private static int sysLimit, extLimit;  //系统内存最大、扩展内存最大量
    private static MruList entryList; //mru链表
    private static ValueList nodeMap; //节点表
    private static int usedSys, usedExt;

    /**
     * One shared probe key is reused by every lookup, so callers must not keep it or rely on its
     * fields after a call.
     */
    private static ImageKey lookupKey = new ImageKey();

    static {
        entryList = new MruList();
        nodeMap = new ValueList();
    }

    public static void init() {
        int screenBytes = Prefs.getInt("ScreenW") * Prefs.getInt("ScreenH") * Prefs.getInt("PixelByte");//得到屏幕缓冲字节数
        int basicMemory = Prefs.getInt("BasicMemory");
        int imageMemory = Prefs.getInt("ImageMemory");
        int fontMemory = BitmapFont.getInstance().getMemorySize();//得到位图字体使用的内存大小
        int bufSe = Prefs.getInt("BufSE");
        // Prefs memory sizes are in KB, so they are shifted by 10. Example: BasicMemory 2048,
        // UseMemory 512, BufSE 0 gives (2048-512-32)<<10 = 1540096 bytes, before the font size and
        // a buffer are subtracted. With effects on, that buffer is EffectW*EffectH*6. Otherwise it
        // is the screen buffer, and only when ImageMemory is 0.
        ImageCache.sysLimit = (((basicMemory - Prefs.getInt("UseMemory") - 32 - bufSe) << 10) - fontMemory) - (Prefs.getBoolean("UseEffect") ? Prefs.getInt("EffectW") * Prefs.getInt("EffectH") * 6 : (imageMemory > 0 ? 0 : screenBytes));//计算基本内存最大字节量
        // Clamped at 0 so a screen buffer larger than ImageMemory gives no extended budget rather
        // than a negative one.
        ImageCache.extLimit = Math.max(0, (imageMemory << 10) - screenBytes);//扩展内存最大字节量
        System.out.println("sysMaxCatch=" + ImageCache.sysLimit);
        System.out.println("extMaxCatch=" + ImageCache.extLimit);
    }

    /**
     * Anchors 1, 5 and 8 centre horizontally and 2, 3 and 4 right-align; any other value leaves x
     * unchanged. Integer division truncates toward zero, so width 7 gives -3.
     */
    public static int alignOffsetX(int anchor, int width) {
        switch (anchor) {
            case 1:
            case 5:
            case 8:
                return (-width) / 2;

            case 2:
            case 3:
            case 4: {
                return -width;
            }
        }
        return 0;
    }

    /**
     * Anchors 3, 7 and 8 centre vertically and 4, 5 and 6 bottom-align; any other anchor gives 0.
     */
    public static int alignOffsetY(int anchor, int height) {
        switch (anchor) {
            case 3:
            case 7:
            case 8: {
                return (-height) / 2;
            }
            case 4:
            case 5:
            case 6: {
                return -height;
            }
        }
        return 0;
    }

    public synchronized static String applyType1Mark(String path, int high, int low) {  //应用标识1
        // Packs two 16-bit halves into arg, e.g. high 1 and low 2 give 0x00010002. The path is
        // returned unchanged so the call can be used inline.
        fetch(path, 1, (high & 65535) << 16 | low & 65535, true);
        return path;
    }

    public synchronized static String applyType2Mark(String path, int first, int second, int third, boolean load) {  //应用标识2
        // The three values fill the top three bytes and the low byte stays zero, e.g. 1, 2, 3 give
        // 0x01020300.
        fetch(path, 2, ((first & 255) << 24 | (second & 255) << 16 | (third & 255) << 8), load);
        return path;
    }

    public synchronized static String applyType3Mark(String path, int first, int second, int third, boolean load) {  //应用标识3 特效格式
        fetch(path, 3, ((first & 255) << 24 | (second & 255) << 16 | (third & 255) << 8), load);
        return path;
    }

    public synchronized static void release(String path, int arg) {
        // Drops the registered key first, so a later getImage for this path and arg throws instead
        // of reloading.
        ImageCache.lookupKey.set(path, 0, arg);
        ImageCache.nodeMap.remove(ImageCache.lookupKey);
        ImageCache.removeEntry(path, arg);
    }

    private static Drawable fetch(String path, int type, int arg, boolean load) { //取出图片，必要时创建图片
        ImageCache.lookupKey.set(path, type, arg);
        Drawable image = (Drawable) ImageCache.entryList.get(ImageCache.lookupKey);  //在mru链表中查找
        if (image != null) {
            return image;
        }

        // A key is added to nodeMap only once; repeated marks for the same path reuse the stored
        // key.
        ImageKey entryKey = (ImageKey) ImageCache.nodeMap.findEqual(ImageCache.lookupKey);
        if (entryKey == null) {      //键表中无匹配项，则新建键表项
            entryKey = new ImageKey();
            entryKey.path = path;
            entryKey.type = type;
            entryKey.arg = arg;
            ImageCache.nodeMap.add(entryKey);
        }

        // With load false only the key is registered, and the image is built lazily by getImage.
        if (load) {
            image = ImageCache.createEntry(entryKey);//需要加载时创建图像
            System.gc();
            ImageCache.registerEntry(image);
        }

        return image;
    }

    public synchronized static Drawable getImage(String path, int arg) {
        if (path == null) {
            throw new SolverException(4, "Image name invalid or empty");
        }

        // The probe uses type 0, and the type that createEntry uses comes from the key stored in
        // nodeMap.
        ImageCache.lookupKey.set(path, 0, arg);//为查找关键字赋值
        Drawable image = (Drawable) ImageCache.entryList.get(ImageCache.lookupKey);   //在最近访问链表中获取Drawable
        if (image == null) {
            ImageKey entryKey = (ImageKey) ImageCache.nodeMap.findEqual(ImageCache.lookupKey);   //在键表中匹配
            if (entryKey != null) {
                image = ImageCache.createEntry(entryKey);  //创建Drawable
                System.gc();

                ImageCache.registerEntry(image);   //若内存过大则清理最开始访问的图像
            }
        }

        if (image == null) {
            throw new SolverException(4, "No mark image : path=" + path + ", arg=" + arg);
        }
        return image;
    }

    public static synchronized void evictIdle() {   //清理占用内存达到阈值的图像
        // AutoClear is in KB and 0 turns this pass off; for example, 64 evicts every image using
        // 65536 bytes or more across both pools.
        int threshold = Prefs.getInt("AutoClear") << 10;
        if (threshold == 0) {
            return;
        }

        // The walk runs from the tail toward the head, so removeAt never shifts an index that is
        // still to be visited.
        int index = ImageCache.entryList.size - 1;
        while (index >= 0) {
            Drawable image = (Drawable) ImageCache.entryList.valueAt(index);
            if (image.getSysBytes() + image.getExtBytes() >= threshold) {
                ImageCache.entryList.removeAt(index);
                ImageCache.freeEntry(image);
            }
            --index;
        }
    }

    public static synchronized void removeEntry(String path, int arg) {
        ImageCache.lookupKey.set(path, 0, arg);
        MruList list = ImageCache.entryList;
        // The list is circular with head as a sentinel, so arriving back at head means no match.
        // Only the first matching node is removed.
        ListNode node = list.head.next;
        Object removed;
        while (true) {  //遍历链表，移除与关键字匹配的节点
            if (node == list.head) {
                removed = null;
                break;
            }
            if (node.value.equals(ImageCache.lookupKey)) {
                removed = list.removeNode(node);
                break;
            }
            node = node.next;
        }
        Drawable image = (Drawable) removed;
        if (image != null) {
            ImageCache.freeEntry(image);
        }
    }

    private static void freeEntry(Drawable image) {
        ImageCache.usedSys -= image.getSysBytes();
        ImageCache.usedExt -= image.getExtBytes();
        image.release();
        System.gc();
    }

    private static Drawable createEntry(ImageKey key) {
        String path = key.path;
        int type = key.type;
        int arg = key.arg;
        // Type 1 builds an ImageBuffer and type 2 a SpriteSheet; any other type except 3 fails
        // with code 2. Type 3 needs UseEffect to be on.
        if (type != 3) {
            switch (type) {
                case 1: {
                    return new ImageBuffer(path, arg);
                }

                case 2: {
                    return new SpriteSheet(path, arg);
                }

            }
            throw new SolverException(2, "Invalid type " + type);
        }

        if (Prefs.getBoolean("UseEffect")) {
            return new RotatableImage(path, arg);
        }

        throw new SolverException(4, "Don\'t use effect format");
    }

    private static void registerEntry(Drawable image) {
        // getSysBytes is charged to the sys pool and getExtBytes to the ext pool. freeEntry must
        // subtract the same pair to keep both counters balanced.
        ImageCache.usedSys += image.getSysBytes();
        ImageCache.usedExt += image.getExtBytes();
        if (ImageCache.sysLimit > 0) {
            // Eviction starts at the tail, the end farthest from addFirst, and skips images that
            // use no bytes in this pool. It stops once usage fits or the list is exhausted.
            for (int index = ImageCache.entryList.size - 1; ImageCache.usedSys > ImageCache.sysLimit && index >= 0; --index) {
                Drawable cached = (Drawable) ImageCache.entryList.valueAt(index);
                if (cached.getSysBytes() != 0) {
                    ImageCache.entryList.removeAt(index);
                    ImageCache.freeEntry(cached);
                }
            }
        }

        if (ImageCache.extLimit > 0) {
            for (int index = ImageCache.entryList.size - 1; ImageCache.usedExt > ImageCache.extLimit && index >= 0; --index) {
                Drawable cached = (Drawable) ImageCache.entryList.valueAt(index);
                if (cached.getExtBytes() != 0) {
                    ImageCache.entryList.removeAt(index);
                    ImageCache.freeEntry(cached);
                }
            }
        }

        // The new image is inserted only after eviction, so it can never evict itself.
        ImageCache.entryList.addFirst(image);
    }

    public static int getFreeSysMemory() {
        // This can be negative, because registerEntry keeps the new image even when eviction
        // cannot bring usage under the limit.
        return ImageCache.sysLimit - ImageCache.usedSys;
    }

    public static int getFreeExtMemory() {
        return ImageCache.extLimit - ImageCache.usedExt;
    }
}
