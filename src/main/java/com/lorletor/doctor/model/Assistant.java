/*
 * Holds an assistant entry's name, content text and an int img value behind plain getters and
 * setters.
 */
package com.lorletor.doctor.model;

/**
 * 
 *	名医助手
 *
 */
public class Assistant {

		private String Assistant_name;
		private String Assistant_content;
		private int img;
		
		public String getAssistant_content() {
			return Assistant_content;
		}
		public String getAssistant_name() {
			return Assistant_name;
		}
		public int getImg() {
			return img;
		}
		public void setAssistant_content(String assistant_content) {
			// Assigns without this. because the parameter's lower-case a differs from the field's
			// upper-case A.
			Assistant_content = assistant_content;
		}
		public void setAssistant_name(String assistant_name) {
			Assistant_name = assistant_name;
		}
		public void setImg(int img) {
			this.img = img;
		}
		
	
		
		
}
