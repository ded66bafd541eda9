/*
 * Writes the collected type names as pretty-printed JSON into the application metadata file under
 * the class output location of an annotation processing run.
 */
package com.midanor.commons.processor;

import com.midanor.commons.utils.json.Json;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.annotation.processing.Filer;
import javax.annotation.processing.ProcessingEnvironment;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

public class MetadataStore {
    private final ProcessingEnvironment environment;

    public MetadataStore(ProcessingEnvironment environment) {
        this.environment = environment;
    }

    public void writeMetadatas(List<String> metadatas) throws IOException {
        // The file is written at the class output root, the same path that Parser later reads from
        // the classpath.
        OutputStream outputStream = createMetadataResource().openOutputStream();
        Json.pretty(metadatas, outputStream);
    }

    /**
     * Deletes the file left by an earlier build before creating it again.
     */
    private FileObject createMetadataResource() throws IOException {
        Filer filer = this.environment.getFiler();
        // An empty package name makes the name relative to the output root, matching the classpath
        // location that Parser searches.
        FileObject old = filer.getResource(StandardLocation.CLASS_OUTPUT, "", Parser.APPLICATION_METADATA);
        old.delete();
        return filer.createResource(StandardLocation.CLASS_OUTPUT, "", Parser.APPLICATION_METADATA);
    }
}
