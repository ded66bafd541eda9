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
        OutputStream outputStream = createMetadataResource().openOutputStream();
        Json.pretty(metadatas, outputStream);
    }

    /**
     * Deletes the file left by an earlier build before creating it again. The path must equal
     * Parser.APPLICATION_METADATA so the runtime can find it.
     */
    private FileObject createMetadataResource() throws IOException {
        Filer filer = this.environment.getFiler();
        FileObject old = filer.getResource(StandardLocation.CLASS_OUTPUT, "", "META-INF/spring-boot-application-metadata.json");
        old.delete();
        FileObject resource = filer.createResource(StandardLocation.CLASS_OUTPUT, "", "META-INF/spring-boot-application-metadata.json");
        return resource;
    }
}
