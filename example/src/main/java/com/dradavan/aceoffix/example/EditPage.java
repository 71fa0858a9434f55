/*
 * Serves a page that opens a new Word 2007 document in the editor control, with the Title region
 * prefilled and left editable.
 */
package com.dradavan.aceoffix.example;

import java.io.IOException;

import com.dradavan.aceoffix.AceoffixCtrl;
import com.dradavan.aceoffix.DocumentVersion;
import com.dradavan.aceoffix.word.WordDocumentWriter;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/** A page with the editor control: a new Word document whose Title region the page fills and the save-data page reads. */
public class EditPage extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		WordDocumentWriter writer = new WordDocumentWriter();
		writer.openDataRegion("Title").setValue("Quarterly report");
		writer.openDataRegion("Title").setEditing(true);

		// The writer is attached before webCreateNew, and getHtml renders the control with its
		// state. savedata is the page that the control posts the regions to.
		AceoffixCtrl ctrl = new AceoffixCtrl(request);
		ctrl.setCaption("Aceoffix example");
		ctrl.setSaveDataPage("savedata");
		ctrl.setWriter(writer);
		ctrl.webCreateNew("Example user", DocumentVersion.Word2007);

		response.setContentType("text/html;charset=UTF-8");
		// The page loads aceoffix.js ahead of the control's HTML and gives the body a fixed
		// height.
		response.getWriter().print("<!DOCTYPE html><html><head><title>Aceoffix example</title>"
				+ "<script src=\"aceoffix.js\"></script></head><body style=\"height:600px\">"
				+ ctrl.getHtml() + "</body></html>");
	}
}
