package com.dradavan.aceoffix.example;

import com.dradavan.aceoffix.word.WordDocumentReader;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/** The save-data page: reads the Title region the control posts and answers with the save result. */
public class SaveDataPage extends HttpServlet {

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) {
		WordDocumentReader reader = new WordDocumentReader(request, response);
		String title = reader.openDataRegion("Title").getValue();
		reader.setCustomSaveResult("Saved: " + title);
		reader.close();
	}
}
