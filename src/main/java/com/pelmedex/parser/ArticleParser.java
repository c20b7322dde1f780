/*
 * Builds an Article from a JSON object, copying title and content only when present; a failing
 * read is printed and the partly filled Article is still returned.
 */
package com.pelmedex.parser;

import com.pelmedex.database.Article;

import org.json.JSONObject;

public class ArticleParser {
	
	public Article parser(JSONObject json){
		Article article=new Article();
		try{
			if(json.has("title")){
				article.setTitle(json.getString("title"));
			}
			if(json.has("content")){
				article.setContent(json.getString("content"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return article;
	}
	
}
