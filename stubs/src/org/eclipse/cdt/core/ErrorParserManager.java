/*
 * Stand-in for CDT's org.eclipse.cdt.core.ErrorParserManager (CDT is not available here):
 * the stream the output of a build is written into; each line is handed to the error parsers
 * contributed on the org.eclipse.cdt.core.ErrorParser extension point (declared by this bundle)
 * whose ids were given.
 */
package org.eclipse.cdt.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

/**
 * Splits the output written into it in lines and hands each line to the error parsers.
 */
public class ErrorParserManager extends OutputStream {

	/** Id of the extension point the error parsers are contributed on. */
	public static final String EXTENSION_POINT_ID = "org.eclipse.cdt.core.ErrorParser"; //$NON-NLS-1$

	/** Name of the element of an extension that gives the parser class. */
	private static final String ELEMENT_ERROR_PARSER = "errorparser"; //$NON-NLS-1$

	/** Name of the attribute that gives the parser class. */
	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

	/** The project the output belongs to. */
	private final IProject fProject;

	/** The receiver of the problems found, may be null. */
	private final IMarkerGenerator fMarkerGenerator;

	/** The error parsers, in the order of their ids. */
	private final List<IErrorParser> fErrorParsers = new ArrayList<>();

	/** The bytes of the line being written. */
	private final ByteArrayOutputStream fLine = new ByteArrayOutputStream();

	/**
	 * Creates the manager and the error parsers named by id.
	 *
	 * @param project
	 *            the project the output belongs to
	 * @param markerGenerator
	 *            the receiver of the problems found, may be null
	 * @param parsersIDs
	 *            the ids of the error parser extensions to use
	 */
	public ErrorParserManager(IProject project, IMarkerGenerator markerGenerator, String[] parsersIDs) {
		fProject = project;
		fMarkerGenerator = markerGenerator;
		if (parsersIDs != null) {
			IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT_ID)
					.getExtensions();
			for (String id : parsersIDs) {
				for (IExtension extension : extensions) {
					if (id.equals(extension.getUniqueIdentifier())) {
						for (IConfigurationElement element : extension.getConfigurationElements()) {
							if (ELEMENT_ERROR_PARSER.equals(element.getName())) {
								try {
									fErrorParsers.add((IErrorParser) element.createExecutableExtension(ATTRIBUTE_CLASS));
								} catch (CoreException e) {
									ILog.get().log(e.getStatus());
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * @return the project the output belongs to
	 */
	public IProject getProject() {
		return fProject;
	}

	/**
	 * Hands a problem over to the marker generator, if any.
	 *
	 * @param problemMarkerInfo
	 *            the problem
	 */
	public void addProblemMarker(ProblemMarkerInfo problemMarkerInfo) {
		if (fMarkerGenerator != null) {
			fMarkerGenerator.addMarker(problemMarkerInfo);
		}
	}

	/**
	 * Hands one line to the error parsers, in order, until one recognises it.
	 *
	 * @param line
	 *            the line, without its line terminator
	 */
	public void processLine(String line) {
		for (IErrorParser parser : fErrorParsers) {
			if (parser.processLine(line, this)) {
				break;
			}
		}
	}

	@Override
	public synchronized void write(int b) throws IOException {
		if (b == '\n') {
			flushLine();
		} else {
			fLine.write(b);
		}
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		for (int i = off; i < off + len; i++) {
			write(b[i]);
		}
	}

	/**
	 * Nothing to do: a line is handed over when its newline is written.
	 */
	@Override
	public void flush() throws IOException {
	}

	/**
	 * Hands over the last line if it has no newline.
	 */
	@Override
	public synchronized void close() throws IOException {
		if (fLine.size() > 0) {
			flushLine();
		}
	}

	/**
	 * Hands the line written so far to the parsers and starts a new one.
	 */
	private void flushLine() {
		String line = fLine.toString(Charset.defaultCharset());
		fLine.reset();
		if (line.endsWith("\r")) { //$NON-NLS-1$
			line = line.substring(0, line.length() - 1);
		}
		processLine(line);
	}
}
