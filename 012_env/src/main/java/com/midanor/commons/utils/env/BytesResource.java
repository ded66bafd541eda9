/*
 * Holds bytes in memory as a resource whose file name carries a chosen extension.
 */
package com.midanor.commons.utils.env;

import org.springframework.core.io.ByteArrayResource;

public class BytesResource extends ByteArrayResource {
    private final static String name = "_resource_in_memory$$";
    private final String ext;

    public BytesResource(byte[] byteArray, String ext) {
        super(byteArray);
        this.ext = ext;
    }

    public BytesResource(byte[] byteArray, String description, String ext) {
        super(byteArray, description);
        this.ext = ext;
    }

    @Override
    public String getFilename() {
        // Every instance reports the same base name; with ext "yml" it returns
        // "_resource_in_memory$$.yml".
        return name + '.' + ext;
    }
}
