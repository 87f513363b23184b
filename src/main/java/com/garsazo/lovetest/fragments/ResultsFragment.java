/*
 * Builds one tab of the results screen from the fragment arguments and the hosting activity's
 * intent. The tab number comes from the arguments, and the intent extras give the test and a
 * result index. The result index is passed to the Test to pick the text shown. Three buttons are
 * wired on the same view. Share sends the displayed text through the host activity, lottery opens
 * LotteryActivity, and continue closes the host.
 */
package com.garsazo.lovetest.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garsazo.lovetest.basic.BaseFragmentActivity;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.lottery.LotteryActivity;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.tabs.ResultsTabsActivity;
import com.garsazo.lovetest.test.Test;

/**
 * Shows a test's result text on the RESULTS tab and its advice text on any other tab. Both come
 * from the hosting activity's intent extras.
 */
public class ResultsFragment extends Fragment {


    private TextView results;
    
    private int tab;
    
    /**
     * Kept as a field so the lottery click listener can build its intent from this view's context.
     */
    View root;
    
    public static ResultsFragment newInstance(int tab) {

        ResultsFragment f = new ResultsFragment(tab);

        return f;
    }

    public ResultsFragment() {
    }

    /**
     * The tab goes into the arguments, which the system keeps when it re-creates this fragment.
     */
    public ResultsFragment(int tab) {
        Bundle arguments = new Bundle();
        arguments.putInt("tab", tab);
        setArguments(arguments);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        tab = getArguments().getInt("tab");
        root = inflater.inflate(R.layout.fragment_results, container, false);
        results = (TextView) root.findViewById(R.id.result_text);
        
        // A missing "test_result" extra reads as 0, which still indexes a result; a missing "test"
        // extra reads as null.
        Bundle bundle = getActivity().getIntent().getExtras();
        int result = bundle.getInt("test_result");
        Test test = (Test) bundle.getSerializable("test");
        
        // Without a test the text view keeps its layout text, and the buttons below are still
        // wired.
        if(test!=null){
            if(tab==ResultsTabsActivity.RESULTS)
                results.setText(test.getResult(result));
            else
                results.setText(test.getAdvice(result));
            
            // The movement method lets text longer than the view scroll. scrollTo(0, 0) makes it
            // start at the top.
            results.setMovementMethod(new ScrollingMovementMethod());
            results.scrollTo(0, 0);
        }
        
        Button share = (Button) root.findViewById(R.id.share);
        
        // INVISIBLE hides the share button but keeps its space, so the other buttons do not shift
        // in the layout.
        if(Utility.activateShare){
            // The text is read when the button is clicked, so whatever the view shows at that
            // moment is what gets shared.
            share.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    ((BaseFragmentActivity) getActivity()).share("Love: Test Me Result", results.getText().toString());

                }
            });
        } else
            share.setVisibility(View.INVISIBLE);
        
        
        Button lottery = (Button) root.findViewById(R.id.lottery);
        lottery.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(root.getContext(),
                        LotteryActivity.class);
                // CLEAR_TOP reuses a LotteryActivity already in the task and clears the activities
                // above it. Finishing the host afterwards keeps the results screen off the back
                // stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });
        
        Button continueBtn = (Button) root.findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Closes the host activity only, returning to whatever screen started it.
                getActivity().finish();

            }
        });
        
        // The font is applied to the result container once all views have been found and set up.
        Utility.setFont(root.getContext(),(ViewGroup) root.findViewById(R.id.result));
        
        return root;
    }
}
