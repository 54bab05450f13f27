/*
 * Caches rendered images of raster files and DXF drawings so that repeated requests reuse one
 * BufferedImage per source. getImage and getCAD scan a list and, on a miss, build a CacheEntry
 * that resolves the file through SnapshotUtils and renders it at the requested size. On a hit they
 * re-render only when the size differs by more than one pixel. The getCachedImage lookups never
 * create entries and need an exact size match. Each entry remembers the area at which rendering
 * ran out of memory and will not try that area or a larger one again.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;
import com.xj.anylogic.engine.internal.presentation.dxf.DXFReader;
import com.xj.anylogic.engine.internal.support.ExecutionMode;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.ImageIcon;

public class ImageCache
{
    /**
     * Entries are kept in insertion order, and every lookup is a linear scan. Nothing is removed
     * except by clear.
     */
    private ArrayList<com.xj.anylogic.engine.presentation.ImageCache.CacheEntry> list;

    public ImageCache()
    {
        list = new ArrayList<com.xj.anylogic.engine.presentation.ImageCache.CacheEntry>();
    }

    /**
     * Returns the image for fileName in packagePath and creates and caches it on the first
     * request. Matching uses only the file name and package path, so an entry made by getCAD for
     * the same file can be returned here. A failed load throws from the CacheEntry constructor
     * before list.add runs, so failures are not cached and are tried again on the next call.
     */
    public BufferedImage getImage(Presentable presentation, String packagePath, String fileName, int width, int height)
    {
        Iterator<com.xj.anylogic.engine.presentation.ImageCache.CacheEntry> iterator = list.iterator();

        com.xj.anylogic.engine.presentation.ImageCache.CacheEntry entry;

        do
        {
            if (!iterator.hasNext())
            {
                entry = new com.xj.anylogic.engine.presentation.ImageCache.CacheEntry(presentation, packagePath, fileName, width, height, (String[]) null, false);
                list.add(entry);
                return entry.image;
            }

            entry = iterator.next();
        }
        while (!entry.fileName.equals(fileName) || !entry.namespace.equals(packagePath));

        // If either requested dimension is zero or less, the cached image is kept as it is.
        // Otherwise a difference of up to one pixel is tolerated. Example: with 200x100 cached, a
        // request for 201x100 returns the image unchanged, while 202x100 re-renders it.
        if (width > 0 && height > 0 && (Math.abs(entry.width - width) > 1 || Math.abs(entry.height - height) > 1))
        {
            entry.resize(width, height);
        }

        return entry.image;
    }

    /**
     * Works like getImage, but an entry matches only if the layers are equal element by element
     * (null equals null) and the mirror flag matches. Each layer selection and orientation of one
     * drawing is therefore cached separately.
     */
    public BufferedImage getCAD(Presentable presentation, String packagePath, String fileName, int width, int height, String[] layers, boolean mirror)
    {
        Iterator<com.xj.anylogic.engine.presentation.ImageCache.CacheEntry> iterator = list.iterator();

        com.xj.anylogic.engine.presentation.ImageCache.CacheEntry entry;

        do
        {
            if (!iterator.hasNext())
            {
                entry = new com.xj.anylogic.engine.presentation.ImageCache.CacheEntry(presentation, packagePath, fileName, width, height, layers, mirror);
                list.add(entry);
                return entry.image;
            }

            entry = iterator.next();
        }
        while (!entry.fileName.equals(fileName) || !entry.namespace.equals(packagePath) || !Arrays.equals(entry.layers, layers) || entry.mirrored != mirror);

        if (width > 0 && height > 0 && (Math.abs(entry.width - width) > 1 || Math.abs(entry.height - height) > 1))
        {
            entry.resize(width, height);
        }

        return entry.image;
    }

    public void clear()
    {
        list.clear();
    }

    /**
     * Lookup only: it returns null instead of loading, and width and height must equal the entry's
     * current size exactly, so a request for 201x100 misses a 200x100 entry.
     */
    public BufferedImage getCachedImage(Presentable presentation, String packagePath, String fileName, int width, int height)
    {
        Iterator<com.xj.anylogic.engine.presentation.ImageCache.CacheEntry> iterator = list.iterator();

        com.xj.anylogic.engine.presentation.ImageCache.CacheEntry entry;

        do
        {
            if (!iterator.hasNext())
            {
                return null;
            }

            entry = iterator.next();
        }
        while (!entry.fileName.equals(fileName) || !entry.namespace.equals(packagePath) || entry.width != width || entry.height != height);

        return entry.image;
    }

    /**
     * @deprecated Use method with extra parameter
     */
    @Deprecated
    public BufferedImage getCachedImage(Presentable presentation, String fileName, int width, int height)
    {
        return getCachedImage(presentation, SnapshotUtils.getPackagePath(presentation), fileName, width, height);
    }

    /**
     * Finds an entry by the URL it resolved to rather than by name. Like the other lookup, it
     * never loads and needs an exact size match.
     */
    public BufferedImage getCachedImage(URL file, int width, int height)
    {
        Iterator<com.xj.anylogic.engine.presentation.ImageCache.CacheEntry> iterator = list.iterator();

        com.xj.anylogic.engine.presentation.ImageCache.CacheEntry entry;

        do
        {
            if (!iterator.hasNext())
            {
                return null;
            }

            entry = iterator.next();
        }
        while (!entry.url.equals(file) || entry.width != width || entry.height != height);

        return entry.image;
    }

    /**
     * One cached source: its resolved URL, the current rendered image and size, and for drawings
     * the layer list and mirror flag that form part of its cache key.
     */
    private final class CacheEntry
    {
        private Presentable presentable;
        String namespace;
        String fileName;
        URL url;
        BufferedImage image;
        int width;
        int height;
        private final String[] layers;
        private final boolean mirrored;
        /**
         * Area in pixels at which a render ran out of memory. It starts at Long.MAX_VALUE, so no
         * size is refused until a failure has occurred.
         */
        private long maxArea;

        CacheEntry(Presentable presentation, String namespace, String fileName, int width, int height, String[] layers, boolean mirrored)
        {
            this.maxArea = Long.MAX_VALUE;
            this.presentable = presentation;
            this.namespace = namespace;
            this.fileName = fileName;
            this.layers = layers;
            this.mirrored = mirrored;

            // An empty name skips resolution, which leaves url null and leads to the exception
            // below. A resolved File is used only if it is a regular file. Any other resource is
            // cast to URL, and a null resource also ends in the exception.
            if (fileName.length() > 0)
            {
                Object resource = SnapshotUtils.resolveResource(presentation, this.namespace, fileName);
                File file;

                if (resource instanceof File)
                {
                    file = (File) resource;
                    if (file.isFile())
                    {
                        try
                        {
                            this.url = file.toURI().toURL();
                        }
                        catch (MalformedURLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                } else
                {
                    this.url = (URL) resource;
                }
            }

            if (this.url == null)
            {
                throw new RuntimeException("Could not load the resource \"" + fileName + "\"");
            } else
            {
                this.resize(width, height);
            }
        }

        /**
         * Re-renders the source at a new size. image, width and height are replaced only when
         * rendering finishes; the old image is flushed after success and kept after an
         * OutOfMemoryError.
         */
        final void resize(int newWidth, int newHeight)
        {
            // sizes at or above a size that ran out of memory are not tried again
            if (newWidth * newHeight >= this.maxArea)
            {
            } else
            {
                int oldWidth = this.width;
                int oldHeight = this.height;
                BufferedImage oldImage = this.image;

                try
                {
                    if (this.layers != null)
                    {
                        ExecutionMode executionMode;
                        int mode;

                        // A drawing is rendered only when at least one bit of mask 12 is set in
                        // the engine's encoded execution mode. Otherwise the method returns with
                        // the old image and size untouched, which leaves image null for a new
                        // entry, so getCAD then returns null.
                        if ((mode = (executionMode = (ExecutionMode) this.presentable.getEngine().getVMethods()).encoded & 12) == 0)
                        {
                            return;
                        }

                        this.width = newWidth;
                        this.height = newHeight;
                        this.image = new BufferedImage(this.width, this.height, 2);
                        Graphics2D graphics = this.image.createGraphics();

                        try
                        {
                            // The mode bits are passed combined by XOR with the hash code of the
                            // DXFReader class.
                            DXFReader.drawDXF(graphics, this.width, this.height, this.url, DXFReader.class.hashCode() ^ mode, this.layers, this.mirrored);
                        }
                        catch (Exception e)
                        {
                            // A drawing that cannot be read still produces an image of the
                            // requested size: a black frame with a cross through its centre and
                            // red error text, so the failure is visible instead of thrown.
                            e.printStackTrace();
                            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                            graphics.setColor(Color.BLACK);
                            graphics.drawRect(0, 0, this.width - 1, this.height - 1);
                            graphics.drawLine(this.width / 2, 0, this.width / 2, this.height - 1);
                            graphics.drawLine(0, this.height / 2, this.width - 1, this.height / 2);
                            graphics.setColor(Color.RED);
                            graphics.setFont(PresentationDefaults.getDefaultFont());
                            graphics.drawString("Error! File is not available or has unsupported format", 5, 5 + graphics.getFontMetrics().getHeight());
                        }
                        finally
                        {
                            graphics.dispose();
                        }
                    } else
                    {
                        ImageIcon icon = new ImageIcon(this.url);
                        // Only a fully loaded icon is used. An errored or aborted load is handled
                        // like a missing file.
                        Image loadedImage = icon.getImageLoadStatus() == MediaTracker.COMPLETE ? icon.getImage() : null;

                        // The requested size is used when both dimensions are positive, otherwise
                        // the image's own size, otherwise 100x100. Example: resize(0, 0) on a
                        // 640x480 file renders at 640x480, and on an unreadable file at 100x100.
                        if (newWidth > 0 && newHeight > 0)
                        {
                            this.width = newWidth;
                            this.height = newHeight;
                        } else if (loadedImage != null)
                        {
                            this.width = loadedImage.getWidth(null);
                            this.height = loadedImage.getHeight(null);
                        } else
                        {
                            this.width = 100;
                            this.height = 100;
                        }

                        this.image = new BufferedImage(this.width, this.height, 2);
                        Graphics2D graphics = this.image.createGraphics();

                        try
                        {
                            if (loadedImage != null)
                            {
                                graphics.drawImage(loadedImage, 0, 0, this.width, this.height, null);
                            } else
                            {
                                // The placeholder is a black frame with both diagonals and red
                                // error text, and the URL is also printed to standard error.
                                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                graphics.setColor(Color.BLACK);
                                int right = this.width - 1;
                                int bottom = this.height - 1;
                                graphics.drawRect(0, 0, right, bottom);
                                graphics.drawLine(0, 0, right, bottom);
                                graphics.drawLine(right, 0, 0, bottom);
                                graphics.setColor(Color.RED);
                                graphics.setFont(PresentationDefaults.getDefaultFont());
                                graphics.drawString("Error! File is not available", 5, 5 + graphics.getFontMetrics().getAscent());
                                System.err.println("Image cannot be loaded or has unsupported format: " + this.url);
                            }
                        }
                        finally
                        {
                            graphics.dispose();
                        }
                    }

                    if (oldImage != null)
                    {
                        oldImage.flush();
                    }
                }
                catch (OutOfMemoryError e)
                {
                    // Records width times height, which is the attempted size once the new
                    // dimensions have been set, then restores the previous size and image.
                    // Example: a failed 4000x3000 render sets maxArea to 12,000,000; after that,
                    // 4000x3000 and 6000x2000 are skipped without a message, while 3000x3000 is
                    // still tried.
                    this.maxArea = Math.min(this.maxArea, (long) (this.width * this.height));
                    this.width = oldWidth;
                    this.height = oldHeight;
                    this.image = oldImage;
                }
            }
        }
    }
}
