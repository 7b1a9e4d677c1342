<?xml version="1.0" encoding="UTF-8"?>
<!-- Installation protocol on one page: turns the InstallProtocol XML into XSL-FO. Shows title,
     user information, the history table and the remaining protocol properties. Labels come from
     /xml/Language.xml as parameters named "key.lang"; a property key or value named in
     /xml/Language.xml is shown as its English text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:fo="http://www.w3.org/1999/XSL/Format">

	<xsl:param name="Str_Customer.en" select="'Customer'"/>
	<xsl:param name="Str_AddressDetails.en" select="'Address'"/>
	<xsl:param name="Str_Installer.en" select="'Installer'"/>
	<xsl:param name="Str_InstallationDate.en" select="'Installation date'"/>
	<xsl:param name="Str_DeviceName.en" select="'Device name'"/>
	<xsl:param name="Str_Comments.en" select="'Comments'"/>
	<xsl:param name="Str_Parameters.en" select="'Parameters'"/>
	<xsl:param name="Str_History.en" select="'History'"/>
	<xsl:param name="Str_Records.en" select="'Records'"/>

	<xsl:variable name="props" select="/InstallProtocol/Properties/Property"/>
	<xsl:variable name="texts" select="document('/xml/Language.xml')/Strings/String"/>
	<xsl:variable name="userKeys" select="'|TITLE|SUBTITLE|CustomerName|AddressDetails1|AddressDetails2|AddressZipCode|AddressCity|InstallerName|InstallationDate|DeviceName|Comments|ColorStyle|NumberOfHistoryRecords|HistoryRowsCount|HistoryColumnCount|'"/>

	<xsl:template match="/">
		<fo:root>
			<fo:layout-master-set>
				<fo:simple-page-master master-name="page" page-width="210mm" page-height="297mm" margin="15mm">
					<fo:region-body margin-top="25mm"/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="page">
				<fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="8pt">
					<fo:block font-size="16pt" font-weight="bold"><xsl:value-of select="$props[@Key='TITLE']"/></fo:block>
					<fo:block font-size="12pt" space-after="5mm"><xsl:value-of select="$props[@Key='SUBTITLE']"/></fo:block>
					<xsl:call-template name="userInfo"/>
					<xsl:call-template name="history"/>
					<xsl:call-template name="parameters"/>
					<xsl:call-template name="records"/>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>

	<xsl:template name="userInfo">
		<fo:table table-layout="fixed" width="100%" space-after="5mm">
			<fo:table-column column-width="40mm"/>
			<fo:table-column column-width="proportional-column-width(1)"/>
			<fo:table-body>
				<xsl:call-template name="row"><xsl:with-param name="label" select="$Str_Customer.en"/><xsl:with-param name="value" select="$props[@Key='CustomerName']"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="$Str_AddressDetails.en"/><xsl:with-param name="value" select="concat($props[@Key='AddressDetails1'], ' ', $props[@Key='AddressDetails2'], ', ', $props[@Key='AddressZipCode'], ' ', $props[@Key='AddressCity'])"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="$Str_Installer.en"/><xsl:with-param name="value" select="$props[@Key='InstallerName']"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="$Str_InstallationDate.en"/><xsl:with-param name="value" select="$props[@Key='InstallationDate']"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="$Str_DeviceName.en"/><xsl:with-param name="value" select="$props[@Key='DeviceName']"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="$Str_Comments.en"/><xsl:with-param name="value" select="$props[@Key='Comments']"/></xsl:call-template>
			</fo:table-body>
		</fo:table>
	</xsl:template>

	<!-- History rows: HistoryRow-<row>-<column>, column names in HistoryColumnName-index-<column>. -->
	<xsl:template name="history">
		<xsl:variable name="columns" select="$props[starts-with(@Key, 'HistoryColumnName-index-')]"/>
		<xsl:variable name="rows" select="$props[starts-with(@Key, 'HistoryRow-') and substring(@Key, string-length(@Key) - 1) = '-1']"/>
		<xsl:if test="$columns and $rows">
			<fo:block font-weight="bold" space-after="2mm"><xsl:value-of select="$Str_History.en"/></fo:block>
			<fo:table table-layout="fixed" width="100%" space-after="5mm">
				<xsl:for-each select="$columns">
					<fo:table-column column-width="proportional-column-width(1)"/>
				</xsl:for-each>
				<fo:table-header>
					<fo:table-row>
						<xsl:for-each select="$columns">
							<xsl:sort select="substring-after(@Key, '-index-')" data-type="number"/>
							<fo:table-cell border="0.5pt solid black"><fo:block font-weight="bold"><xsl:value-of select="."/></fo:block></fo:table-cell>
						</xsl:for-each>
					</fo:table-row>
				</fo:table-header>
				<fo:table-body>
					<xsl:for-each select="$rows">
						<xsl:variable name="prefix" select="substring(@Key, 1, string-length(@Key) - 1)"/>
						<fo:table-row>
							<xsl:for-each select="$columns">
								<xsl:sort select="substring-after(@Key, '-index-')" data-type="number"/>
								<xsl:variable name="cell" select="concat($prefix, substring-after(@Key, '-index-'))"/>
								<fo:table-cell border="0.5pt solid black"><fo:block><xsl:value-of select="$props[@Key = $cell]"/></fo:block></fo:table-cell>
							</xsl:for-each>
						</fo:table-row>
					</xsl:for-each>
				</fo:table-body>
			</fo:table>
		</xsl:if>
	</xsl:template>

	<!-- Every other property (device values set by the device's protocol service). A table row
	     NAME-<row>-<column> is shown as one line: column 0 is its label, column 1 its value
	     (ERROR_LIST rows carry an icon path and a colour there, not shown). -->
	<xsl:template name="parameters">
		<xsl:variable name="params" select="$props[not(contains($userKeys, concat('|', @Key, '|'))) and not(starts-with(@Key, 'History'))
			and not(substring(@Key, string-length(@Key) - 1) != '-0' and $props/@Key = concat(substring(@Key, 1, string-length(@Key) - 1), '0'))]"/>
		<xsl:if test="$params">
			<fo:block font-weight="bold" space-after="2mm"><xsl:value-of select="$Str_Parameters.en"/></fo:block>
			<fo:table table-layout="fixed" width="100%" space-after="5mm">
				<fo:table-column column-width="70mm"/>
				<fo:table-column column-width="proportional-column-width(1)"/>
				<fo:table-body>
					<xsl:for-each select="$params">
						<xsl:variable name="rowKey" select="substring(@Key, 1, string-length(@Key) - 1)"/>
						<xsl:choose>
							<xsl:when test="substring(@Key, string-length(@Key) - 1) = '-0' and contains(substring-after(@Key, '-'), '-')">
								<xsl:call-template name="row"><xsl:with-param name="label" select="."/><xsl:with-param name="value" select="$props[@Key = concat($rowKey, '1') and not(starts-with(@Key, 'ERROR_LIST-'))]"/></xsl:call-template>
							</xsl:when>
							<xsl:otherwise>
								<xsl:call-template name="row"><xsl:with-param name="label" select="@Key"/><xsl:with-param name="value" select="."/></xsl:call-template>
							</xsl:otherwise>
						</xsl:choose>
					</xsl:for-each>
				</fo:table-body>
			</fo:table>
		</xsl:if>
	</xsl:template>

	<!-- The one-page protocol lists no M-Bus records; the full protocol overrides this. -->
	<xsl:template name="records"/>

	<xsl:template name="row">
		<xsl:param name="label"/>
		<xsl:param name="value"/>
		<fo:table-row>
			<fo:table-cell><fo:block font-weight="bold"><xsl:call-template name="text"><xsl:with-param name="s" select="string($label)"/></xsl:call-template></fo:block></fo:table-cell>
			<fo:table-cell><fo:block><xsl:call-template name="text"><xsl:with-param name="s" select="string($value)"/></xsl:call-template></fo:block></fo:table-cell>
		</fo:table-row>
	</xsl:template>

	<xsl:template name="text">
		<xsl:param name="s"/>
		<xsl:variable name="t" select="$texts[@Name = $s]/Translation[@xml:lang = 'en']"/>
		<xsl:choose>
			<xsl:when test="$t"><xsl:value-of select="$t"/></xsl:when>
			<xsl:otherwise><xsl:value-of select="$s"/></xsl:otherwise>
		</xsl:choose>
	</xsl:template>

</xsl:stylesheet>
