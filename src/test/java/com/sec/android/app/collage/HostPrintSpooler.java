/*
 * Stands in for PrintManager: each print call is recorded as a job name and its document adapter,
 * so a test can drive the adapter's layout and write itself.
 */
package com.sec.android.app.collage;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's print spooler (the host has no print service): keeps each job handed to
 * PrintManager with its name and document, for a test to lay out and write.
 */
@Implements(PrintManager.class)
public class HostPrintSpooler {
    /**
     * Job names and documents are parallel lists: the same index is the same job, in the order
     * print was called.
     */
    public static final List<String> sJobNames = new ArrayList<String>();
    public static final List<PrintDocumentAdapter> sDocuments = new ArrayList<PrintDocumentAdapter>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter,
            PrintAttributes attributes) {
        sJobNames.add(printJobName);
        sDocuments.add(documentAdapter);
        // No PrintJob object exists here, so the caller always gets null back.
        return null;
    }

    @Resetter
    public static void reset() {
        sJobNames.clear();
        sDocuments.clear();
    }
}
