/*
 * Forwards favorites operations to FavoritesEngine. It also builds a root CategoryModel that has
 * Configs.favoritesRootId and an empty name.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.engine.FavoritesEngine;
import com.ralnenix.model.CategoryModel;
import com.ralnenix.model.Model;
import com.ralnenix.player.Configs;

import java.util.ArrayList;

public class FavoritesManager extends BaseManager {
	FavoritesEngine engine=new FavoritesEngine();
	public FavoritesManager(Context context) {
		super(context);
	}

	@Override
	public void handleMessage(Message msg) {
		
	}
	public CategoryModel getFavoritesRootModel(){
		CategoryModel model=new CategoryModel();
		model.id=Configs.favoritesRootId;
		model.name="";
		return model;
	}
	
	public ArrayList<Model>  getFavorites(){
		return engine.getFavorites();
	}
	public boolean addFavorite(Model model){
		return engine.addFavorite(model);
	}
	/**
	 * Collects the checked entries and asks the engine to delete them. Only on success are they
	 * removed from the caller's list. An empty selection is still passed to engine.delete, whose
	 * result is returned.
	 */
	public boolean delFavorite(ArrayList<Model> list){
		ArrayList<Model> dls=new ArrayList<Model>();
		for(Model m:list){
			if(m.checked){
				dls.add(m);
			}
		}
		if(engine.delete(dls)){
			for(Model m:dls){
				list.remove(m);
			}
			return true;
		}
		else{
			return false;
		}
	}
}
