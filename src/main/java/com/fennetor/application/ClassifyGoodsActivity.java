/*
 * Lets the user pick a goods classification and returns the choice to the activity that started
 * it. On creation it builds a single-column list, sends one GET for every classification and, when
 * the parsed reply has status 1, replaces the contents of the shared classifies list and refreshes
 * the adapter. A tap on a row goes from the view holder through the adapter's item click listener
 * to the activity. The activity then returns that row's id and type name as result extras and
 * finishes.
 */
package com.fennetor.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.base.SnakeAdapter;
import com.fennetor.application.bean.Classify;
import com.fennetor.application.bean.Response;
import com.fennetor.application.http.AppHttpRequest;
import com.support.adapter.OnItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ClassifyGoodsActivity extends HttpAppActivity {
	private List<Classify> classifies;
	private ClassifyAdapter adapter;
	private RecyclerView recyclerView;

	@Override
	protected void onContentCreated(@Nullable Bundle savedInstanceState) {
		super.onContentCreated(savedInstanceState);
		setBodyLayout(R.layout.classify_goods_activity);
		// The list must exist before the adapter is created, because getDataCount and bind read
		// this field directly rather than a copy.
		classifies = new ArrayList<>();
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ClassifyAdapter(this);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent();
				// The numeric id is turned into a String before it goes into the ID extra; NAME
				// carries the type name of the same row.
				intent.putExtra("ID", String.valueOf(classifies.get(position).goodsClassifyId));
				intent.putExtra("NAME", classifies.get(position).typeName);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Loading starts last, after the adapter and click listener are attached, so the reply
		// refreshes a list that is already wired up.
		loadClassifies();
	}
	
	/*************************************Http Request****************************/
	private void loadClassifies() {
		get(new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/goodsClassify/getAll"));
	}
	
	@Override
	public void onResponseParsed(Call call, String result) {
		super.onResponseParsed(call, result);
		Type type = new TypeToken<Response<List<Classify>>>(){}.getType();
		Response<List<Classify>> response = new Gson().fromJson(result, type);
		// Any other status leaves the current rows untouched; on status 1 the list is cleared
		// first so repeated loads never duplicate rows.
		if (response.status == 1) {
			classifies.clear();
			classifies.addAll(response.data);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	
	private class ClassifyAdapter extends SnakeAdapter {

		public ClassifyAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public int getDataCount() {
			return classifies.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(ClassifyGoodsActivity.this).inflate(R.layout.tv_layout, null);
			return new ClassifyViewHolder(view);
		}

		@Override
		public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
			((ClassifyViewHolder)holder).bind(classifies.get(position));
		}
		
		class ClassifyViewHolder extends RecyclerView.ViewHolder {
			private TextView labelTv;

			public ClassifyViewHolder(@NonNull View itemView) {
				super(itemView);
				labelTv = (TextView) itemView.findViewById(R.id.labelTv);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getAdapterPosition gives the row's current position, which the
						// activity's listener uses as an index into classifies.
						itemClickListener.onItemClick(v, getAdapterPosition());
					}
				});
			}
			
			public void bind(Classify classify) {
				labelTv.setText(classify.typeName);
			}
		}
	}
}
