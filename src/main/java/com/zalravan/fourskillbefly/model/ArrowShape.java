package com.zalravan.fourskillbefly.model;

import org.xml.sax.Attributes;

/**
 * Renders one arrow from the source data as an SVG path; the default color is replaced by the
 * ArrowColor attribute that setAttr reads, when there is one.
 */
public class ArrowShape extends QObject
{
    String ArrowColor = "255,0,0";

    public ArrowShape()
    {
        super();
        super.setName("ArrowShape");
    }

    public void setAttr(Attributes attrs)
    {
        super.setAttr(attrs);
        // An element without an ArrowColor attribute keeps the red default.
        if (attrs.getValue("ArrowColor") != null) ArrowColor = attrs.getValue("ArrowColor");
    }

    public static final String NOT_SET = "[Not set]";

    @Override
    public String getHtmlText(Question q, boolean complex, int items)
    {
        // 원본자료의 화살표객체 예:
        // <ArrowShape AnswerIndex="0" ArrowColor="255,0,0" FontName="" FontNumber="0" FontSize="" GroupID="-1" IsCommon="N" IsQOrderDisplay="0"
        // LinkObjSeq="0" NumPos="0" NumType="0" ObjSeq="12" PlayTime="00:00:00" SelNum="0" SndSrc="" Src="" Text=""
        // UseType="3" Visible="Y" X="467.5" Y="524" W="476" H="403" ZOrder="0"/>
        // W, H가 0이면 화살표를 그리지 않는다.
        if((int)Double.parseDouble(W) == 0 || (int)Double.parseDouble(H) == 0)
            return "";

        int border = 2;
        // The path runs from (X,Y) to (W,H), so W and H are used as end coordinates, not as sizes.
        // Example: X=467.5, Y=524, W=476, H=403 gives "M467.5,524 L476,403". The raw strings are
        // inserted, so decimals pass through unchanged.
        return String.format("<path d='M%s,%s L%s,%s' style='stroke: rgb(%s); stroke-width: %d; fill: none; marker-end: url(#markerArrow);' />\r\n",
                this.X, this.Y, this.W, this.H, this.ArrowColor, border);
    }

    public String getArrowColor() {
        return ArrowColor;
    }

    @Override
    public String toString()
    {
        String str = "";
        // Writes the fields back out in the source XML attribute layout; values are not escaped,
        // so a quote inside Text breaks the output.
        str = "<ArrowShape AnswerIndex=\""+this.AnswerIndex+"\" "+
                "ArrowColor=\""+this.ArrowColor+"\" "+
                "FontName=\""+this.FontName+"\" "+
                "FontNumber=\""+this.FontNumber+"\" "+
                "FontSize=\""+this.FontSize+"\" "+
                "GroupID=\""+this.GroupID+"\" "+
                "IsCommon=\""+this.IsCommon+"\" "+
                "IsQOrderDisplay=\""+this.IsQOrderDisplay+"\" "+
                "LinkObjSeq=\""+this.LinkObjSeq+"\" "+
                "NumPos=\""+this.NumPos+"\" "+
                "NumType=\""+this.NumType+"\" "+
                "ObjSeq=\""+this.ObjSeq+"\" "+
                "PlayTime=\""+this.PlayTime+"\" "+
                "SelNum=\""+this.SelNum+"\" "+
                "SndSrc=\""+this.SndSrc+"\" "+
                "Src=\""+this.Src+"\" "+
                "Text=\""+this.Text+"\" "+
                "UseType=\""+this.UseType+"\" "+
                "Visible=\""+this.Visible+"\" "+
                "X=\""+this.X+"\" "+
                "Y=\""+this.Y+"\" "+
                "W=\""+this.W+"\" "+
                "H=\""+this.H+"\" "+
                "ZOrder=\""+this.ZOrder+"\"/>";
        return str;
    }
}
