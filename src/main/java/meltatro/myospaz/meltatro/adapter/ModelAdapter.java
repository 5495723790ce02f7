/*
 * Lists models for booking in a RecyclerView, with each row showing a name, price, description and
 * an image loaded by Glide, plus a button that opens the Enquiry screen. onCreateViewHolder
 * inflates a structure_booking row, MyViewHolder caches its views, and onBindViewHolder fills them
 * from the ModelPojo at that position. The context given to the constructor is used both for Glide
 * loading and for the enquiry intent.
 */
package meltatro.myospaz.meltatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import meltatro.myospaz.meltatro.Enquiry;
import meltatro.myospaz.meltatro.R;
import meltatro.myospaz.meltatro.pojo.ModelPojo;

import java.util.List;

public class ModelAdapter extends RecyclerView.Adapter<ModelAdapter.MyViewHolder> {

    private List<ModelPojo> modelPojoList;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, price,disc;
        ImageView image;
        Button enquirNow;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.structureBooking_modelName);
            price = (TextView) view.findViewById(R.id.structureBooking_price);
            disc = (TextView) view.findViewById(R.id.structureBooking_discription);
            image = (ImageView) view.findViewById(R.id.structureBooking_image);
            enquirNow= (Button) view.findViewById(R.id.structureBooking_equireNow);
        }
    }


    public ModelAdapter(List<ModelPojo> modelPojoList, Context context) {
        this.context=context;
        this.modelPojoList = modelPojoList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.structure_booking, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the click listener below can capture it. Each bind replaces the
        // listener, so a recycled row opens the enquiry for its current model rather than an
        // earlier one.
        final ModelPojo modelPojo = modelPojoList.get(position);
        holder. name.setText(modelPojo.getName());
        // Prefixes the raw price, so a price of 1500 shows as Rs.1500.
        holder. price.setText("Rs."+modelPojo.getPrice());
        holder. disc.setText(modelPojo.getDiscription());
        // The image file name is appended to a fixed server folder path, and Glide fetches it
        // asynchronously into the row's ImageView.
        Glide.with(context).load("http://dealer-site.example/admin/img/"+modelPojo.getImage()).into(holder.image);
        holder.enquirNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, Enquiry.class);
                // Enquiry receives the model name under the "NAME" extra key.
                intent.putExtra("NAME",modelPojo.getName());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return modelPojoList.size();
    }
}
